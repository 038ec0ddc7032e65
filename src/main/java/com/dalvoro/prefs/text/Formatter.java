/*
 * Turns a value of type T into its text form, the counterpart of Parser.
 */
package com.dalvoro.prefs.text;

public interface Formatter<T> {
  String formatValue(T value);
}
