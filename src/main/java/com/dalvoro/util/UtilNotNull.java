package com.dalvoro.util;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class UtilNotNull {

	/**
	 * False for null and JSON null, for empty text, collections, maps and arrays (an array counts
	 * by its length, not by its elements); true for anything else.
	 */
	public static boolean check(Object value) {
		// JSONObject.NULL is a single sentinel, so identity is enough.
		if (value == null || value == JSONObject.NULL) {
			return false;
		} else if (value instanceof CharSequence) {
			return ((CharSequence) value).length() > 0;
		} else if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		} else if (value.getClass().isArray()) {
			return Array.getLength(value) > 0;
		}
		return true;
	}
}
