/*
 * Creates objects through their no-argument constructor and fills their @JSONField fields from a
 * JSONObject, walking from the class up through its superclasses; arrays map element by element.
 * The reverse direction builds one JSONObject per entity and returns a JSON array's text. Both
 * directions use key for the JSON name. Reading uses valueType and read to pick the org.json
 * getter, then set to assign the field.
 */
package com.dalvoro.serializer.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the @JSONField fields of a class and its superclasses to and from org.json.
 */
public class JSONSerializer {

	/**
	 * Codes for JSONField.type; any other value, 0 included, falls back to the field's declared
	 * type.
	 */
	private static final int TYPE_LONG = 2;
	private static final int TYPE_STRING = 3;
	private static final int TYPE_DOUBLE = 4;
	private static final int TYPE_INTEGER = 5;

	/**
	 * Null gives null. A key that is missing or JSON null leaves its field null; unknown keys are
	 * ignored.
	 */
	public <T> T deSerialize(JSONObject json, Class<T> cls) throws JSONException {
		if (json == null) {
			return null;
		}
		T entity;
		try {
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			// A failure to construct, such as a missing no-argument constructor, surfaces as
			// JSONException carrying the cause's text.
			throw new JSONException("Cannot create " + cls.getName() + ": " + e);
		}
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				JSONField annotation = field.getAnnotation(JSONField.class);
				if (annotation == null) {
					continue;
				}
				String key = key(field, annotation);
				// isNull is true both for an absent key and for JSON null, so either case leaves
				// the field at its constructed value.
				if (json.isNull(key)) {
					continue;
				}
				set(entity, field, read(json, key, valueType(field, annotation)));
			}
		}
		return entity;
	}

	/**
	 * Returns a new ArrayList, which callers may change; null gives null.
	 */
	public <T> List<T> deSerialize(JSONArray json, Class<T> cls) throws JSONException {
		if (json == null) {
			return null;
		}
		List<T> list = new ArrayList<T>(json.length());
		for (int i = 0; i < json.length(); i++) {
			// optJSONObject gives null for an element that is not an object, so that slot holds
			// null instead of throwing.
			list.add(deSerialize(json.optJSONObject(i), cls));
		}
		return list;
	}

	/**
	 * The text of a JSON array with one object per element. Null fields and fields marked
	 * serialize = false are left out.
	 */
	public String serialize(List<?> list) throws JSONException {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (Object entity : list) {
				array.put(entity == null ? JSONObject.NULL : toJSONObject(entity));
			}
		}
		return array.toString();
	}

	private JSONObject toJSONObject(Object entity) throws JSONException {
		JSONObject json = new JSONObject();
		for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				JSONField annotation = field.getAnnotation(JSONField.class);
				if (annotation == null || !annotation.serialize()) {
					continue;
				}
				Object value;
				try {
					field.setAccessible(true);
					value = field.get(entity);
				} catch (IllegalAccessException e) {
					throw new JSONException(e.toString());
				}
				String key = key(field, annotation);
				// The subclass is walked first, so when a superclass field maps to the same key,
				// the subclass value is kept.
				if (value != null && !json.has(key)) {
					json.put(key, value);
				}
			}
		}
		return json;
	}

	private static String key(Field field, JSONField annotation) {
		if (annotation.name().length() > 0) {
			return annotation.name();
		}
		return annotation.value().length() > 0 ? annotation.value() : field.getName();
	}

	private static Class<?> valueType(Field field, JSONField annotation) {
		switch (annotation.type()) {
			case TYPE_LONG:
				return Long.class;
			case TYPE_STRING:
				return String.class;
			case TYPE_DOUBLE:
				return Double.class;
			case TYPE_INTEGER:
				return Integer.class;
			default:
				return field.getType();
		}
	}

	private static Object read(JSONObject json, String key, Class<?> type) throws JSONException {
		if (type == Integer.class || type == int.class) {
			// org.json getters convert where they can; for example, the string "42" read for an
			// int field gives 42.
			return json.getInt(key);
		} else if (type == Long.class || type == long.class) {
			return json.getLong(key);
		} else if (type == Double.class || type == double.class) {
			return json.getDouble(key);
		} else if (type == Short.class || type == short.class) {
			// Short and float are read at int and double width and then narrowed, so 70000 read
			// into a short becomes 4464.
			return (short) json.getInt(key);
		} else if (type == Float.class || type == float.class) {
			return (float) json.getDouble(key);
		} else if (type == Boolean.class || type == boolean.class) {
			return json.getBoolean(key);
		}
		return json.getString(key);
	}

	private static void set(Object entity, Field field, Object value) throws JSONException {
		try {
			field.setAccessible(true);
			// Field.set unboxes for primitive fields; a value whose type code disagrees with the
			// field's class throws here and is reported as JSONException.
			field.set(entity, value);
		} catch (Exception e) {
			throw new JSONException("Cannot set " + field.getName() + ": " + e);
		}
	}
}
