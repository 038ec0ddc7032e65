/*
 * Stores a Character setting as its int char code in SharedPreferences, converting on each read
 * and write.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class CharacterPreference extends AbstractPreference<Character> {

  private CharacterPreference(String key, Character defaultValue) {
    super(key, defaultValue);
  }

  public static CharacterPreference of(String key, Character defaultValue) {
    return new CharacterPreference(key, defaultValue);
  }

  @Override
  protected Character getPersistedValue(SharedPreferences preferences) {
    return (char) preferences.getInt(getKey(), 0);
  }

  @Override
  protected void putPersistedValue(Editor editor, Character value) {
    // The Character unboxes and widens to its code, so 'A' is stored as 65.
    editor.putInt(getKey(), value);
  }
}
