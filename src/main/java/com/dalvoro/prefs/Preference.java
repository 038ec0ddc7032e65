/*
 * Declares what a typed setting offers over SharedPreferences. It reads its value and writes it,
 * either directly or through a caller's Editor. It also reports its key and default, checks
 * whether it is stored, and stores its default.
 */
package com.dalvoro.prefs;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 封装 SharedPreferences.
 */
public interface Preference<T> {
  void putPreference(SharedPreferences preferences, T value);
  void putPreference(Editor editor, T value);

  T getPreference(SharedPreferences preferences);
  T getPreferenceNoError(SharedPreferences preferences);

  String getKey();
  T getDefaultValue();

  boolean isSameKey(String key);
  boolean isSet(SharedPreferences preferences);
  
  void putDefault(SharedPreferences sharedPreferences);
  void putDefault(Editor editor);
  boolean tryPutDefault(SharedPreferences sharedPreferences);
  boolean tryPutDefault(SharedPreferences sharedPreferences, Editor editor);
}
