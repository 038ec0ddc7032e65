/*
 * Builds an entity class's content URI from its @SQLContentProvider annotation.
 */
package com.dalvoro.model.provider;

import android.net.Uri;

public class UtilSQLContentProviderAnnotation {

	/**
	 * content://authorities/contentPath from the class's @SQLContentProvider.
	 */
	public static Uri getContentURI(Class<?> entityClass) {
		// Without the annotation this is null and the next line throws.
		SQLContentProvider provider = entityClass.getAnnotation(SQLContentProvider.class);
		return Uri.parse("content://" + provider.authorities() + "/" + provider.contentPath());
	}
}
