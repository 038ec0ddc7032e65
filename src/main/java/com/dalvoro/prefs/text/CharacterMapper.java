/*
 * Converts a Character to and from a one-character string, treating null, char 0 and the empty
 * string as the absent value.
 */
package com.dalvoro.prefs.text;

import android.text.TextUtils;

public class CharacterMapper implements Mapper<Character> {

  public static final CharacterMapper INSTANCE = new CharacterMapper();

  private CharacterMapper() {}

  public String formatValue(Character value) {
    return value == null || value == 0 ? "" : String.valueOf(value);
  }

  public Character parseValue(String txt) {
    // Only the first char is kept, so "xy" parses to 'x'; null or "" parses to 0.
    return TextUtils.isEmpty(txt) ? 0 : txt.charAt(0);
  }
}
