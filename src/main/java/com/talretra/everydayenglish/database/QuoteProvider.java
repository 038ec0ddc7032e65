/*
 * Binds the generic table content provider to Quote rows, adding nothing.
 */
package com.talretra.everydayenglish.database;

import com.dalvoro.model.provider.SQLTableContentProvider;

public final class QuoteProvider extends SQLTableContentProvider<Quote> {
}
