/*
 * Stores a numeric setting as text rather than as a native number. At construction it takes a
 * Mapper from NumberMapper for the given class. Reads parse the stored string through that mapper,
 * and writes format the value into a string before putString.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalvoro.prefs.text.Mapper;
import com.dalvoro.prefs.text.NumberMapper;

public class NumberToStringPreference<N extends Number> extends AbstractPreference<N> {

  /**
   * Converts between N and its stored string, and is fixed for the life of the instance.
   */
  private final Mapper<N> mapper;

  private NumberToStringPreference(String key, N defaultValue, Class<N> cls) {
    super(key, defaultValue);
    this.mapper = NumberMapper.<N>of(cls);
  }

  public static <N extends Number> NumberToStringPreference<N> of(String key, N defaultValue, Class<N> cls) {
    return new NumberToStringPreference<N>(key, defaultValue, cls);
  }

  @Override
  protected N getPersistedValue(SharedPreferences preferences) {
    // An absent key reads as the string "0", which the mapper then parses into N.
    return mapper.parseValue(preferences.getString(getKey(), "0"));
  }

  @Override
  protected void putPersistedValue(Editor editor, N value) {
    // The stored form is exactly what formatValue returns for the value.
    editor.putString(getKey(), mapper.formatValue(value));
  }
}
