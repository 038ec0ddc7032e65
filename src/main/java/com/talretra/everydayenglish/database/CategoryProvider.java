/*
 * Content provider for Category rows; the generic base class supplies all behaviour.
 */
package com.talretra.everydayenglish.database;

import com.dalvoro.model.provider.SQLTableContentProvider;

public final class CategoryProvider extends SQLTableContentProvider<Category>
{
	public CategoryProvider()
	{
		super();
	}
}
