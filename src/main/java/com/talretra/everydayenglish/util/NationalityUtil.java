/*
 * Adapts LocalTableDao to the nationality table. nationality_id is the key column, and five text
 * columns are searched by keyword. Several public methods are alternate names that call the same
 * protected helpers, so the different callers' names all reach the same queries.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;

import com.talretra.everydayenglish.database.Nationality;
import com.dalvoro.model.UtilSQLEntityAnnotation;

import java.util.List;

/**
 * Local nationality table, keyed by nationalityId.
 */
public class NationalityUtil extends LocalTableDao<Nationality> {

	public NationalityUtil(Context context) {
		// The anonymous subclass answers getExtendsedClass with its own class; the names after it
		// are the key column and then the search columns.
		super(context, Nationality.class, new UtilSQLEntityAnnotation<Nationality>() {
			@Override
			public Class<?> getExtendsedClass() {
				return this.getClass();
			}
		}, "nationality_id", "name", "short_name", "name_translate", "short_name_translate", "capital");
	}

	public boolean existsNationality(String nationalityId) {
		return existsId(nationalityId);
	}

	public boolean exists(String nationalityId) {
		return existsId(nationalityId);
	}

	/** The new row id, >0 on success. */
	public long insertNationality(Nationality nationality) {
		return insertRow(nationality);
	}

	public long insert(Nationality nationality) {
		return insertRow(nationality);
	}

	public int updateNationality(Nationality nationality) {
		// Returns -1 for a null row; otherwise it updates the rows whose nationality_id matches,
		// and the local _id stays unchanged.
		return nationality == null ? -1 : updateRow(nationality, nationality.getNationalityId());
	}

	public List<String> listNationalityIds() {
		return listIds();
	}

	/** One 0-based page, by name. */
	public List<Nationality> queryNationalities(String keyword, int page, int pageSize) {
		// The keyword is matched as a substring of name, short_name, name_translate,
		// short_name_translate and capital, and the page is sorted by name. For example, page 2
		// with pageSize 20 gives LIMIT 20 OFFSET 40. An empty keyword returns an unfiltered page.
		return search(keyword, page, pageSize, "name", null);
	}

	public Nationality findById(String nationalityId) {
		return findOne(nationalityId);
	}

	public Nationality getNationality(String nationalityId) {
		return findOne(nationalityId);
	}

	public Nationality findNationalityById(String nationalityId) {
		return findOne(nationalityId);
	}

	/** Rows not bundled (type != 1). */
	public List<Nationality> listForExport() {
		return listType("!=", 1);
	}

	/** Rows added here and not reported yet (type 2). */
	public List<Nationality> listForUpload() {
		return listType("=", 2);
	}

	public int markUploaded() {
		// Sets every type-2 row to type 3 and returns how many rows changed.
		return markTypeTwoReported();
	}
}
