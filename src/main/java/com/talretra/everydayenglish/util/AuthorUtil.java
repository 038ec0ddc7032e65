package com.talretra.everydayenglish.util;

import android.content.Context;

import com.talretra.everydayenglish.database.Author;
import com.dalvoro.model.UtilSQLEntityAnnotation;

import java.util.List;

/**
 * Local author table (authors, translators and tidiers, by authorType 1/2/3), keyed by authorId.
 */
public class AuthorUtil extends LocalTableDao<Author> {

	public AuthorUtil(Context context) {
		// author_id is the key column; the other names are the columns a keyword search matches.
		super(context, Author.class, new UtilSQLEntityAnnotation<Author>() {
			@Override
			public Class<?> getExtendsedClass() {
				return this.getClass();
			}
		}, "author_id", "name", "name_note", "name_translate", "name_translate_note", "professional_title", "nationality");
	}

	public boolean existsAuthor(String authorId) {
		return existsId(authorId);
	}

	public boolean exists(String authorId) {
		return existsId(authorId);
	}

	/** The new row id, >0 on success. */
	public long insertAuthor(Author author) {
		return insertRow(author);
	}

	public long insert(Author author) {
		return insertRow(author);
	}

	public int updateAuthor(Author author) {
		// -1 for null. Otherwise it returns the number of rows changed, which is 0 when no row has
		// this authorId.
		return author == null ? -1 : updateRow(author, author.getAuthorId());
	}

	/** Updates the row with this authorId, or inserts it; >0 on success. */
	public long upsertAuthor(Author author) {
		// An update returns a row count and an insert returns the new row id; both are >0 on
		// success.
		if (author == null)
			return -1;
		if (existsId(author.getAuthorId()))
			return updateRow(author, author.getAuthorId());
		return insertRow(author);
	}

	public List<String> listAuthorIds() {
		return listIds();
	}

	public Author findById(String authorId) {
		return findOne(authorId);
	}

	public Author getAuthor(String authorId) {
		return findOne(authorId);
	}

	public Author getAuthorById(String authorId) {
		return findOne(authorId);
	}

	public Author findAuthorById(String authorId) {
		return findOne(authorId);
	}

	/** One 0-based page of every kind of author, by name. */
	public List<Author> queryAuthors(String keyword, int page, int pageSize) {
		// No type filter. An empty keyword lists every row in the page.
		return search(keyword, page, pageSize, "name", null);
	}

	/** One 0-based page of translators (authorType 2), by name. */
	public List<Author> searchAuthors(String keyword, int page, int pageSize) {
		return search(keyword, page, pageSize, "name", "author_type=?", "2");
	}

	/** Rows not bundled (type != 1). */
	public List<Author> listForExport() {
		return listType("!=", 1);
	}

	/** Rows added here and not reported yet (type 2). */
	public List<Author> listForUpload() {
		return listType("=", 2);
	}

	/**
	 * Marks every type 2 row, including any added after listForUpload was read.
	 */
	public int markUploaded() {
		return markTypeTwoReported();
	}
}
