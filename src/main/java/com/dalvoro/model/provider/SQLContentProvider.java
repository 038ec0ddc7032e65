/*
 * Names where an entity's provider lives; UtilSQLContentProviderAnnotation.getContentURI joins
 * authorities and contentPath into its URI.
 */
package com.dalvoro.model.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The content provider of an entity: content://authorities/contentPath.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLContentProvider {
	String authorities();

	String contentPath();
}
