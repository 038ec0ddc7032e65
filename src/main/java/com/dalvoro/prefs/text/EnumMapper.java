/*
 * Converts enum constants to and from their declared names. A static cache holds one mapper per
 * enum class, so repeated calls to of with the same class return the same instance.
 */
package com.dalvoro.prefs.text;

import java.util.HashMap;
import java.util.Map;

public class EnumMapper<T extends Enum> implements Mapper<T> {
  /**
   * Keyed by enum class; entries are added on first request and never removed.
   */
  private static final Map<Class<? extends Enum>, Mapper<?>> cachedMappers =
      new HashMap<Class<? extends Enum>, Mapper<?>>();
  private final Class<T> elementClass;

  private EnumMapper(Class<T> cls) {
    this.elementClass = cls;
  }

  public static <T extends Enum> Mapper<T> of(Class<T> cls) {
    Mapper<T> mapper = (Mapper<T>) cachedMappers.get(cls);
    if (mapper == null) {
      mapper = new EnumMapper<T>(cls);
      cachedMappers.put(cls, mapper);
    }
    return mapper;
  }

  @Override
  public String formatValue(T value) {
    return value == null ? null : value.name();
  }

  @Override
  public T parseValue(String txt) {
    // Enum.valueOf needs an exact, case-sensitive constant name and throws
    // IllegalArgumentException otherwise; null text maps to null.
    return txt == null ? null : (T) Enum.valueOf(elementClass, txt);
  }
}
