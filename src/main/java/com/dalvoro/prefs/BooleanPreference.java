/*
 * Stores a Boolean setting under its key as a native SharedPreferences boolean, supplying the read
 * and write hooks it overrides from AbstractPreference.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class BooleanPreference extends AbstractPreference<Boolean> {

  private BooleanPreference(String key, Boolean defaultValue) {
    super(key, defaultValue);
  }

  public static BooleanPreference of(String key, Boolean defaultValue) {
    return new BooleanPreference(key, defaultValue);
  }

  @Override
  protected Boolean getPersistedValue(SharedPreferences preferences) {
    // The fallback passed to getBoolean for an absent key is always false, whatever defaultValue
    // was given to of.
    return preferences.getBoolean(getKey(), false);
  }

  @Override
  protected void putPersistedValue(Editor editor, Boolean value) {
    // The value is unboxed here, so passing null throws NullPointerException.
    editor.putBoolean(getKey(), value);
  }
}
