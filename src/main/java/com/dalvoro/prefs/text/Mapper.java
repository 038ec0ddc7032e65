/*
 * Joins Formatter and Parser so one object converts both ways between T and String.
 */
package com.dalvoro.prefs.text;

public interface Mapper<T> extends Formatter<T>, Parser<T> {
}
