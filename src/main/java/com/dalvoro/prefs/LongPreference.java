/*
 * Stores a Long setting as a native long in SharedPreferences.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LongPreference extends AbstractPreference<Long> {

  private LongPreference(String key, Long defaultValue) {
    super(key, defaultValue);
  }

  public static LongPreference of(String key, Long defaultValue) {
    return new LongPreference(key, defaultValue);
  }

  @Override
  protected Long getPersistedValue(SharedPreferences preferences) {
    // The literal -1 widens to -1L and is returned for an absent key; it does not depend on the
    // defaultValue given to of.
    return preferences.getLong(getKey(), -1);
  }

  @Override
  protected void putPersistedValue(Editor editor, Long value) {
    // The value is unboxed here, so passing null throws NullPointerException.
    editor.putLong(getKey(), value);
  }
}
