/*
 * Turns text back into a value of type T, the inverse of Formatter.
 */
package com.dalvoro.prefs.text;

public interface Parser<T> {
  T parseValue(String text);
}
