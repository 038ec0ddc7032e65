/*
 * Stores an Integer setting as a native int in SharedPreferences.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class IntegerPreference extends AbstractPreference<Integer> {

  /**
   * This is the value a read returns when the key is absent; a stored -1 reads back the same, so
   * the result alone cannot tell the two apart.
   */
  public static final int DEF_VALUE = -1;

  private IntegerPreference(String key, Integer defaultValue) {
    super(key, defaultValue);
  }

  public static IntegerPreference of(String key, Integer defaultValue) {
    return new IntegerPreference(key, defaultValue);
  }

  @Override
  protected Integer getPersistedValue(SharedPreferences preferences) {
    return preferences.getInt(getKey(), DEF_VALUE);
  }

  @Override
  protected void putPersistedValue(Editor editor, Integer value) {
    // The value is unboxed here, so passing null throws NullPointerException.
    editor.putInt(getKey(), value);
  }
}
