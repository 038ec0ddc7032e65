package com.dalvoro.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dalvoro.model.SQLTable;
import com.dalvoro.model.UtilSQLEntityAnnotation;

import java.lang.reflect.ParameterizedType;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the table of entity T (a subclass names it as SQLTableContentProvider&lt;T&gt;), kept in
 * the database file that T's @SQLTable names. The file is opened on first use, not in onCreate,
 * so that files bundled with the app can be copied into place before that. Projection, selection
 * and sort order pass to SQLite as given, so a sort order may end in LIMIT and OFFSET.
 */
public abstract class SQLTableContentProvider<T> extends ContentProvider {

	private Class<?> entityClass;
	private String table;
	private SQLiteOpenHelper helper;

	public SQLTableContentProvider() {
	}

	@Override
	public boolean onCreate() {
		// T is read from the direct superclass, so the provider must extend
		// SQLTableContentProvider<T> itself with a concrete T.
		entityClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		SQLTable sqlTable = entityClass.getAnnotation(SQLTable.class);
		table = sqlTable.name();
		// Creating the helper opens no file; that waits for the first getReadableDatabase or
		// getWritableDatabase.
		helper = new SQLiteOpenHelper(getContext(), sqlTable.databaseName(), null, sqlTable.version()) {
			// Empty: onOpen builds the schema on every open, so a new file needs nothing here.
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// Empty: a version change does nothing by itself; columns are only added in onOpen,
			// never removed or altered.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}

			/**
			 * Whatever the file's version, the table is created when missing, and the columns it
			 * lacks are added, so a bundled or older file keeps its rows.
			 */
			@Override
			public void onOpen(SQLiteDatabase db) {
				// The table is created before columns are checked; for a fresh table every column
				// already exists and no ALTER runs.
				createTable(db);
				addMissingColumns(db);
			}
		};
		return true;
	}

	private void createTable(SQLiteDatabase db) {
		// AUTOINCREMENT keeps the ids of deleted rows from being reused.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
				.append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String definition : UtilSQLEntityAnnotation.getSQLColumnDefinitions(entityClass)) {
			sql.append(", ").append(definition);
		}
		db.execSQL(sql.append(")").toString());
	}

	private void addMissingColumns(SQLiteDatabase db) {
		Set<String> present = new HashSet<String>();
		// One row per existing column; its name field is matched against the entity's column
		// names.
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		try {
			while (cursor.moveToNext()) {
				present.add(cursor.getString(cursor.getColumnIndex("name")));
			}
		} finally {
			cursor.close();
		}
		String[] names = UtilSQLEntityAnnotation.getSQLEntityProjects(entityClass);
		List<String> definitions = UtilSQLEntityAnnotation.getSQLColumnDefinitions(entityClass);
		for (int i = 0; i < definitions.size(); i++) {
			// names[0] is _id, so definition i belongs to names[i + 1].
			if (!present.contains(names[i + 1])) {
				// Rows already present get the column's DEFAULT, or NULL when it has none.
				db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + definitions.get(i));
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI picks no rows; selection alone does.
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns the URI with the new row id appended, or null when the insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row.
		return helper.getWritableDatabase().delete(table, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(table, values, selection, selectionArgs);
	}
}
