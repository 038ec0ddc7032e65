package com.dalvoro.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table of an entity, the database file that holds it and that file's schema version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLTable {

	/**
	 * CONSTANT: databaseName is the file name itself, in the app's databases directory.
	 */
	enum DatabaseNameType {
		CONSTANT
	}

	String name();

	/**
	 * Given to SQLiteOpenHelper; tables and missing columns are still created on every open,
	 * whatever the version.
	 */
	int version();

	String databaseName();

	DatabaseNameType databaseType() default DatabaseNameType.CONSTANT;
}
