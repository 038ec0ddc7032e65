package com.dalvoro.prefs.text;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NumberMapper<N extends Number> implements Mapper<N> {
  /**
   * One mapper per number class, created on first request.
   */
  private static final Map<Class<?>, Mapper<?>> cachedMappers = new HashMap<Class<?>, Mapper<?>>();
  private final Class<N> numberClass;

  private NumberMapper(Class<N> cls) {
    this.numberClass = cls;
  }

  /**
   * Synchronized because cachedMappers is a plain HashMap; each class gets one mapper.
   */
  @SuppressWarnings("unchecked")
  public static synchronized <N extends Number> Mapper<N> of(Class<N> cls) {
    Mapper<N> mapper = (Mapper<N>) cachedMappers.get(cls);
    if (mapper == null) {
      mapper = new NumberMapper<N>(cls);
      cachedMappers.put(cls, mapper);
    }
    return mapper;
  }

  @Override
  public String formatValue(N value) {
    // String.valueOf keeps the number's own form, e.g. 2.5f as 2.5 and 7L as 7, which parseValue
    // reads back.
    return value == null ? null : String.valueOf(value);
  }

  /**
   * Null or empty text maps to null; other text is read as the mapper's class, and text that is
   * no such number throws NumberFormatException.
   */
  @Override
  public N parseValue(String txt) {
    // Empty text counts as unset, the same as null.
    if (TextUtils.isEmpty(txt)) {
      return null;
    }
    Number value;
    if (numberClass == Integer.class) {
      // Integer.valueOf takes no decimal point or spaces: " 7" and "7.0" both throw.
      value = Integer.valueOf(txt);
    } else if (numberClass == Long.class) {
      value = Long.valueOf(txt);
    } else if (numberClass == Float.class) {
      value = Float.valueOf(txt);
    } else if (numberClass == Double.class) {
      value = Double.valueOf(txt);
    } else if (numberClass == Short.class) {
      value = Short.valueOf(txt);
    } else if (numberClass == Byte.class) {
      value = Byte.valueOf(txt);
    } else {
      // of accepts any Number class, so a class not listed here fails only on its first parse.
      throw new IllegalArgumentException("Unsupported number class " + numberClass);
    }
    // The cast cannot fail: value was built for numberClass.
    return numberClass.cast(value);
  }
}
