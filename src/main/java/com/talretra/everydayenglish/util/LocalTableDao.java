package com.talretra.everydayenglish.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talretra.everydayenglish.common.AppLog;
import com.dalvoro.model.UtilSQLEntityAnnotation;
import com.dalvoro.model.provider.UtilSQLContentProviderAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries AuthorUtil, CategoryUtil and NationalityUtil share: one table behind its content
 * provider, rows keyed by a text id column, type 1 = bundled/server, 2 = added here and not yet
 * reported, 3 = reported.
 */
abstract class LocalTableDao<T> {

	protected final Context context;
	private final Class<T> entityClass;
	private final UtilSQLEntityAnnotation<T> entity;
	private final String idColumn;
	private final String[] searchColumns;

	LocalTableDao(Context context, Class<T> entityClass, UtilSQLEntityAnnotation<T> entity,
			String idColumn, String... searchColumns) {
		this.context = context;
		this.entityClass = entityClass;
		this.entity = entity;
		this.idColumn = idColumn;
		this.searchColumns = searchColumns;
	}

	private Uri uri() {
		return UtilSQLContentProviderAnnotation.getContentURI(entityClass);
	}

	protected boolean existsId(String id) {
		// An empty id counts as absent without a query.
		if (TextUtils.isEmpty(id))
			return false;
		Cursor cursor = context.getContentResolver().query(uri(), new String[] { "count(_id) AS count" },
				idColumn + "=?", new String[] { id }, null);
		try {
			// An empty cursor makes moveToFirst false, so it answers false.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/** The new row id, or -1. */
	protected long insertRow(T row) {
		if (row == null)
			return -1;
		Uri result = context.getContentResolver().insert(uri(), entity.serialize(row));
		if (result != null) {
			try {
				// The provider's uri ends in the new row id, so a uri ending in /42 gives 42. A
				// last segment that is not a number gives -1.
				return Long.parseLong(result.getLastPathSegment());
			} catch (NumberFormatException e) {
				AppLog.logException(e);
			}
		}
		return -1;
	}

	/** Rows changed, matched by the text id; the local _id is left as it is. */
	protected int updateRow(T row, String id) {
		if (row == null || id == null)
			return -1;
		ContentValues cv = entity.serialize(row);
		// The serialized row carries its own _id; removing it keeps each matched row's local key
		// unchanged.
		cv.remove("_id");
		return context.getContentResolver().update(uri(), cv, idColumn + "=?", new String[] { id });
	}

	protected T findOne(String id) {
		if (TextUtils.isEmpty(id))
			return null;
		// The limit rides on the sort order, because the query call has no separate limit
		// argument.
		List<T> rows = list(idColumn + "=?", new String[] { id }, "_id ASC LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	protected List<String> listIds() {
		List<String> ids = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(uri(), new String[] { idColumn }, null, null, "_id ASC");
		try {
			while (cursor.moveToNext())
				ids.add(cursor.getString(0));
		} finally {
			cursor.close();
		}
		return ids;
	}

	protected List<T> list(String selection, String[] selectionArgs, String sortOrder) {
		List<T> rows = new ArrayList<T>();
		Cursor cursor = context.getContentResolver().query(uri(),
				UtilSQLEntityAnnotation.getSQLEntityProjects(entityClass), selection, selectionArgs, sortOrder);
		try {
			while (cursor.moveToNext()) {
				try {
					// A row that fails to deserialize is logged and skipped, so the list can be
					// shorter than the cursor.
					rows.add(entity.deSerialize(cursor));
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/**
	 * One 0-based page ordered by orderColumn, the keyword matched as a substring of any search
	 * column; an extra condition (with its own args) narrows it further.
	 */
	protected List<T> search(String keyword, int page, int pageSize, String orderColumn, String where, String... whereArgs) {
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		if (where != null) {
			// The parentheses keep any OR inside where from mixing with the keyword part joined by
			// AND.
			selection.append('(').append(where).append(')');
			// The where args come first, in the order their placeholders appear.
			for (String arg : whereArgs)
				args.add(arg);
		}
		if (!TextUtils.isEmpty(keyword)) {
			if (selection.length() > 0)
				selection.append(" AND ");
			selection.append('(');
			for (int i = 0; i < searchColumns.length; i++) {
				selection.append(i == 0 ? "" : " OR ").append(searchColumns[i]).append(" like ?");
				// One copy of the arg per column, so three columns add "%ab%" three times. A % or
				// _ in the keyword also works as a LIKE wildcard.
				args.add("%" + keyword + "%");
			}
			selection.append(')');
		}
		// With page 2 and pageSize 20 this is LIMIT 20 OFFSET 40, rows 41 to 60.
		return list(selection.length() > 0 ? selection.toString() : null, args.toArray(new String[args.size()]),
				String.format("%1$s ASC LIMIT %2$d OFFSET %3$d", orderColumn, pageSize, page * pageSize));
	}

	/** Rows whose type compares by op ("=" or "!=") with the given one, in _id order. */
	protected List<T> listType(String op, int type) {
		// op is joined into the SQL as it is; the callers pass only "=" or "!=".
		return list("type" + op + "?", new String[] { String.valueOf(type) }, "_id ASC");
	}

	/** Type 2 (added here) becomes 3 (reported). */
	protected int markTypeTwoReported() {
		ContentValues cv = new ContentValues();
		cv.put("type", 3);
		// Every type 2 row in the table changes, not just a listed set.
		return context.getContentResolver().update(uri(), cv, "type=?", new String[] { "2" });
	}
}
