package com.dalvoro.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A column of the entity's table. defaultValue is the column's DEFAULT ("" for none);
 * persistent = false keeps the field out of the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLColumn {
	/**
	 * Empty means the field's own name is the column name.
	 */
	String name() default "";

	SQLColumnType type() default SQLColumnType.TEXT;

	/**
	 * Only TEXT defaults are quoted, so other defaults must already be valid SQL literals.
	 */
	String defaultValue() default "";

	boolean persistent() default true;
}
