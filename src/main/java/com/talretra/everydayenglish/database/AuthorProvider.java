/*
 * Content provider for Author rows, with all behaviour inherited from the base.
 */
package com.talretra.everydayenglish.database;

import com.dalvoro.model.provider.SQLTableContentProvider;

public final class AuthorProvider extends SQLTableContentProvider<Author>
{
	public AuthorProvider()
	{
		super();
	}
}
