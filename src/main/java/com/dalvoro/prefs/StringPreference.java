package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dalvoro.prefs.text.EnumMapper;
import com.dalvoro.prefs.text.Mapper;
import com.dalvoro.prefs.text.StringMapper;

/**
 * Keeps a value in SharedPreferences as text through a Mapper. A missing key reads as
 * mapper.parseValue(null); a value that formats to null removes the key.
 */
public class StringPreference<T> extends AbstractPreference<T> {

  private final Mapper<T> mapper;

  /**
   * Private: instances come from the factories, which choose the mapper.
   */
  private StringPreference(String key, T defaultValue, Mapper<T> mapper) {
    super(key, defaultValue);
    this.mapper = mapper;
  }

  public static Preference<String> of(String key, String defaultValue) {
    return new StringPreference<String>(key, defaultValue, StringMapper.getInstance());
  }

  public static <E extends Enum<E>> Preference<E> ofEnum(String key, E defaultValue, Class<E> cls) {
    return new StringPreference<E>(key, defaultValue, EnumMapper.of(cls));
  }

  /**
   * defaultValue is either the value itself or, as a String, its stored text, which the mapper
   * parses.
   */
  @SuppressWarnings("unchecked")
  public static <T> Preference<T> ofTypedValue(String key, Object defaultValue, Mapper<T> mapper) {
    // A String default is parsed, so a number preference can take "5" as its default.
    T value = defaultValue instanceof String ? mapper.parseValue((String) defaultValue) : (T) defaultValue;
    return new StringPreference<T>(key, value, mapper);
  }

  @Override
  protected T getPersistedValue(SharedPreferences preferences) {
    // null for a missing key goes to the mapper, which decides the result.
    return mapper.parseValue(preferences.getString(getKey(), null));
  }

  @Override
  protected void putPersistedValue(Editor editor, T value) {
    String text = mapper.formatValue(value);
    if (text == null) {
      // Removing instead of storing null keeps isSet false for a cleared value.
      editor.remove(getKey());
    } else {
      editor.putString(getKey(), text);
    }
  }
}
