/*
 * Nationality content provider; its empty constructor still runs the base constructor implicitly.
 */
package com.talretra.everydayenglish.database;

import com.dalvoro.model.provider.SQLTableContentProvider;

public class NationalityProvider  extends SQLTableContentProvider<Nationality> {
    public NationalityProvider() {

    }
}
