/*
 * Identity Mapper for strings, kept as one shared instance; both directions return their argument
 * unchanged, null included.
 */
package com.dalvoro.prefs.text;

public class StringMapper implements Mapper<String> {

  private static final Mapper<String> instance = new StringMapper();

  private StringMapper() {}

  public static Mapper<String> getInstance() {
    return instance;
  }

  @Override
  public String formatValue(String value) {
    return value;
  }

  @Override
  public String parseValue(String value) {
    return value;
  }
}
