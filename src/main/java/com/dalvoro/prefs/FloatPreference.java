/*
 * Stores a Float setting using the native float storage of SharedPreferences.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class FloatPreference extends AbstractPreference<Float> {

  private FloatPreference(String key, Float defaultValue) {
    super(key, defaultValue);
  }

  public static FloatPreference of(String key, Float defaultValue) {
    return new FloatPreference(key, defaultValue);
  }

  @Override
  protected Float getPersistedValue(SharedPreferences preferences) {
    // An absent key reads as -1.0f, which looks the same as a stored -1.0f.
    return preferences.getFloat(getKey(), -1);
  }

  @Override
  protected void putPersistedValue(Editor editor, Float value) {
    // The value is unboxed here, so passing null throws NullPointerException.
    editor.putFloat(getKey(), value);
  }
}
