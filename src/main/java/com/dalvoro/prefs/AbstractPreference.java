package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * A key with its default value. Subclasses read and write the stored value; a missing key reads as
 * whatever the subclass returns for it, not as the default, which only putDefault writes.
 */
public abstract class AbstractPreference<T> implements Preference<T> {

  private final String key;
  private final T defaultValue;

  protected AbstractPreference(String key, T defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  protected abstract T getPersistedValue(SharedPreferences preferences);

  protected abstract void putPersistedValue(Editor editor, T value);

  @Override
  public void putPreference(SharedPreferences preferences, T value) {
    Editor editor = preferences.edit();
    putPersistedValue(editor, value);
    // apply writes to disk later but updates memory at once, so a following get sees the value.
    editor.apply();
  }

  @Override
  public void putPreference(Editor editor, T value) {
    // Only stages the change; the caller must commit or apply the editor.
    putPersistedValue(editor, value);
  }

  @Override
  public T getPreference(SharedPreferences preferences) {
    return getPersistedValue(preferences);
  }

  /**
   * The default value when reading throws, for example on a value stored under another type.
   */
  @Override
  public T getPreferenceNoError(SharedPreferences preferences) {
    try {
      return getPreference(preferences);
    } catch (Exception e) {
      // Any exception, including a mapper's NumberFormatException, yields the default.
      return defaultValue;
    }
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public T getDefaultValue() {
    return defaultValue;
  }

  @Override
  public boolean isSameKey(String key) {
    // A null key gives false.
    return this.key.equals(key);
  }

  @Override
  public boolean isSet(SharedPreferences preferences) {
    // True even when the stored text no longer parses.
    return preferences.contains(key);
  }

  @Override
  public void putDefault(SharedPreferences sharedPreferences) {
    putPreference(sharedPreferences, defaultValue);
  }

  @Override
  public void putDefault(Editor editor) {
    putPreference(editor, defaultValue);
  }

  /**
   * Writes the default only when the key is absent; true when it was written.
   */
  @Override
  public boolean tryPutDefault(SharedPreferences sharedPreferences) {
    if (isSet(sharedPreferences)) {
      return false;
    }
    putDefault(sharedPreferences);
    return true;
  }

  @Override
  public boolean tryPutDefault(SharedPreferences sharedPreferences, Editor editor) {
    // Edits still pending in editor are not seen, so a key put there but not applied counts as
    // absent.
    if (isSet(sharedPreferences)) {
      return false;
    }
    // Nothing is written until the caller commits or applies the editor.
    putDefault(editor);
    return true;
  }
}
