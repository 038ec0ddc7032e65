/*
 * Gives the category table the shared LocalTableDao queries: category_id is the key column, and
 * name and name_translate are passed as the search columns.
 */
package com.talretra.everydayenglish.util;

import android.content.Context;

import com.talretra.everydayenglish.database.Category;
import com.dalvoro.model.UtilSQLEntityAnnotation;

import java.util.List;

/**
 * Local category table, keyed by categoryId.
 */
public class CategoryUtil extends LocalTableDao<Category> {

	public CategoryUtil(Context context) {
		// The anonymous subclass answers getExtendsedClass with its own class.
		super(context, Category.class, new UtilSQLEntityAnnotation<Category>() {
			@Override
			public Class<?> getExtendsedClass() {
				return this.getClass();
			}
		}, "category_id", "name", "name_translate");
	}

	public boolean existsCategory(String categoryId) {
		return existsId(categoryId);
	}

	/** The new row id, >0 on success. */
	public long insertCategory(Category category) {
		return insertRow(category);
	}

	public int updateCategory(Category category) {
		// Returns -1 for a null category; otherwise it returns the count of rows whose category_id
		// matches.
		return category == null ? -1 : updateRow(category, category.getCategoryId());
	}

	public List<String> listCategoryIds() {
		return listIds();
	}

	public List<Category> getAllCategories() {
		// Every row of the table, unfiltered, in _id (insertion) order.
		return list(null, null, "_id ASC");
	}

	public Category findById(String categoryId) {
		return findOne(categoryId);
	}

	public Category getCategoryById(String categoryId) {
		return findOne(categoryId);
	}

	/** Rows not bundled (type != 1). */
	public List<Category> listForExport() {
		return listType("!=", 1);
	}

	/** Rows added here and not reported yet (type 2). */
	public List<Category> listForUpload() {
		return listType("=", 2);
	}

	public int markUploaded() {
		return markTypeTwoReported();
	}
}
