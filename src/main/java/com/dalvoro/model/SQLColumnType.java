package com.dalvoro.model;

/**
 * The kind of a column, with its SQLite type.
 */
public enum SQLColumnType {
	/**
	 * LONG and SHORT share SQLite's INTEGER; DOUBLE maps to REAL.
	 */
	TEXT("TEXT"), INTEGER("INTEGER"), LONG("INTEGER"), SHORT("INTEGER"), DOUBLE("REAL");

	final String sqlType;

	SQLColumnType(String sqlType) {
		this.sqlType = sqlType;
	}
}
