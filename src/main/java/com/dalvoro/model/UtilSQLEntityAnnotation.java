package com.dalvoro.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns an entity into ContentValues and a Cursor row back into an entity, by its @SQLId
 * (column _id) and persistent @SQLColumn fields. Subclass it as new UtilSQLEntityAnnotation&lt;X&gt;()
 * {...} with getExtendsedClass returning getClass(), so X can be read from the subclass.
 */
public abstract class UtilSQLEntityAnnotation<T> {

	/**
	 * Two threads may both build a class's list; both hold the same fields, so the later put
	 * changes nothing.
	 */
	private static final Map<Class<?>, List<Field>> columnFields = new ConcurrentHashMap<Class<?>, List<Field>>();

	/**
	 * Must return the anonymous subclass's getClass(); its generic superclass is where T is read.
	 */
	public abstract Class<?> getExtendsedClass();

	/**
	 * Only fields that are not null are put, so column defaults fill the others on insert and an
	 * update leaves them as they are.
	 */
	public ContentValues serialize(T entity) {
		ContentValues values = new ContentValues();
		// Uses the runtime class, so a subclass of T also writes its own extra columns.
		for (Field field : getColumnFields(entity.getClass())) {
			Object value;
			try {
				value = field.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			String name = getColumnName(field);
			if (value == null) {
				continue;
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Short) {
				values.put(name, (Short) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else if (value instanceof Boolean) {
				// ContentValues binds a Boolean as 1 or 0, which deSerialize reads back with any
				// non-zero as true.
				values.put(name, (Boolean) value);
			} else {
				// Any other type is stored as its toString() text and comes back as a String.
				values.put(name, value.toString());
			}
		}
		return values;
	}

	/**
	 * Columns the cursor lacks, and NULL values, leave their fields null.
	 */
	@SuppressWarnings("unchecked")
	public T deSerialize(Cursor cursor) throws SQLException {
		// Built from T itself, so only the columns of T and its superclasses are read.
		Class<?> cls = getEntityClass();
		try {
			// T needs a no-argument constructor; it may be private.
			Constructor<?> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = (T) constructor.newInstance();
			for (Field field : getColumnFields(cls)) {
				int index = cursor.getColumnIndex(getColumnName(field));
				// For a missing column or NULL, the field keeps what the constructor gave it.
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				Object value;
				if (type == Integer.class || type == int.class) {
					value = cursor.getInt(index);
				} else if (type == Long.class || type == long.class) {
					value = cursor.getLong(index);
				} else if (type == Short.class || type == short.class) {
					value = cursor.getShort(index);
				} else if (type == Double.class || type == double.class) {
					value = cursor.getDouble(index);
				} else if (type == Float.class || type == float.class) {
					value = cursor.getFloat(index);
				} else if (type == Boolean.class || type == boolean.class) {
					value = cursor.getInt(index) != 0;
				} else {
					value = cursor.getString(index);
				}
				field.set(entity, value);
			}
			return entity;
		} catch (Exception e) {
			// Any failure, including a type mismatch in field.set, is wrapped with the class name.
			throw new SQLException("Cannot read " + cls.getName() + " from the cursor", e);
		}
	}

	/**
	 * _id followed by the name of every persistent column.
	 */
	public static String[] getSQLEntityProjects(Class<?> cls) {
		List<String> names = new ArrayList<String>();
		// _id always comes first, even without an @SQLId field; addMissingColumns depends on this
		// offset of one.
		names.add("_id");
		for (Field field : getColumnFields(cls)) {
			// The @SQLId field is skipped so _id is not listed twice.
			if (field.getAnnotation(SQLId.class) == null) {
				names.add(getColumnName(field));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The definition of every persistent column other than _id, in the order of
	 * getSQLEntityProjects: "name" TYPE [DEFAULT value].
	 */
	public static List<String> getSQLColumnDefinitions(Class<?> cls) {
		List<String> definitions = new ArrayList<String>();
		for (Field field : getColumnFields(cls)) {
			SQLColumn column = field.getAnnotation(SQLColumn.class);
			// The @SQLId field has no @SQLColumn; _id is defined by the table itself.
			if (column == null) {
				continue;
			}
			// The name is double-quoted, so reserved words work as column names.
			String definition = "\"" + getColumnName(field) + "\" " + column.type().sqlType;
			// Only TEXT defaults are escaped and quoted, e.g. O'Neil becomes 'O''Neil'.
			if (column.defaultValue().length() > 0) {
				definition += " DEFAULT " + (column.type() == SQLColumnType.TEXT
						? DatabaseUtils.sqlEscapeString(column.defaultValue()) : column.defaultValue());
			}
			definitions.add(definition);
		}
		return definitions;
	}

	private Class<?> getEntityClass() {
		// Index 0 is X in new UtilSQLEntityAnnotation<X>() {}; a raw subclass throws
		// ClassCastException here.
		return (Class<?>) ((ParameterizedType) getExtendsedClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	private static String getColumnName(Field field) {
		if (field.getAnnotation(SQLId.class) != null) {
			return "_id";
		}
		// Reached only for fields from getColumnFields, which carry one of the two annotations.
		String name = field.getAnnotation(SQLColumn.class).name();
		return name.length() > 0 ? name : field.getName();
	}

	/**
	 * The @SQLId field and the persistent @SQLColumn fields of cls and its superclasses, made
	 * accessible once and kept.
	 */
	private static List<Field> getColumnFields(Class<?> cls) {
		List<Field> fields = columnFields.get(cls);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		// Subclass fields come first, then each superclass up to Object.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				SQLColumn column = field.getAnnotation(SQLColumn.class);
				if (field.getAnnotation(SQLId.class) != null || (column != null && column.persistent())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		// Kept unmodifiable so every caller sees one order; projections and column definitions
		// line up on it.
		fields = Collections.unmodifiableList(fields);
		columnFields.put(cls, fields);
		return fields;
	}
}
