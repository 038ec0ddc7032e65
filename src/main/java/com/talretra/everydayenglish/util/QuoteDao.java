/*
 * Wraps the Android ContentResolver for the Quote content provider: it inserts, updates, counts
 * and sums quote rows, returns pages of keyword searches, and steps to the previous, next or a
 * random quote. The content URI and column projection are resolved once per process and cached in
 * static fields under one shared lock, while each instance lazily caches its SharedPreferences and
 * the QuoteSetting read from them. findNextQuote and findPreviousQuote pick an ID-order,
 * show-order or random lookup from the cached setting's mode; the ID and show-order lookups wrap
 * to the other end when no neighbour exists. Rows become Quote objects through quoteEntity's
 * serialize and deSerialize, and saveQuoteSetting stores a starting quote id in preferences for
 * the chosen mode.
 */
package com.talretra.everydayenglish.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.database.QuoteSetting;
import com.talretra.everydayenglish.database.QuoteSetting.Sort;
import com.dalvoro.model.SQLException;
import com.dalvoro.model.UtilSQLEntityAnnotation;
import com.dalvoro.model.provider.UtilSQLContentProviderAnnotation;

import java.util.ArrayList;
import java.util.List;

public class QuoteDao {

	/**
	 * Process-wide cache filled by the first getContentUri call and then shared by every instance.
	 */
	private static Uri contentUri;
	private static String[] projection;
	/**
	 * Guards both static caches, so threads that resolve the URI or projection at the same moment
	 * all end up with one stored value.
	 */
	private static final Object lock = new Object();
	/**
	 * Serializer for Quote rows: serialize turns a Quote into ContentValues and deSerialize reads
	 * the current cursor row back into a Quote; getExtendsedClass hands back this anonymous
	 * subclass's own class.
	 */
	private static final UtilSQLEntityAnnotation<Quote> quoteEntity = new UtilSQLEntityAnnotation<Quote>(){

		@Override
		public Class<?> getExtendsedClass() {
			return this.getClass();
		}
	};
	/**
	 * Built once in the static block below and exposed as one shared instance, so a caller that
	 * changes its fields changes it for every other user.
	 */
	public static final Quote defaultQuote;

	static{
		defaultQuote = new Quote();
		defaultQuote.setContent("Knowlegde can change your fate and English can accomplish your future.");
		defaultQuote.setContentFrom("互联网");
		defaultQuote.setContentAuthor("Allegorical saying");
		defaultQuote.setContentTranslate("知识改变命运，英文成就未來");
		defaultQuote.setContentTranslateAuthor("歇后语");
	}
	
	/**
	 * Both caches below are filled on first use and never cleared, so a QuoteSetting saved
	 * elsewhere after this instance has read it is not seen by this instance.
	 */
	private Context context;
	private SharedPreferences preferences;
	private QuoteSetting quoteSetting;

	public QuoteDao(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences(){
		if(preferences != null)
			return preferences;
		// The assignment inside the return stores the default preferences, so later calls skip the
		// lookup.
		return preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	private QuoteSetting getQuoteSetting() {
		if(quoteSetting != null)
			return quoteSetting;
		// Reads the stored query setting once; findNextQuote and findPreviousQuote take their mode
		// and sort direction from it.
		return quoteSetting = AppPreferences.quoteQuerySetting.getPreference(getPreferences());
	}
	
	private static Uri getContentUri() {
		synchronized (lock) {
			if (contentUri != null)
				return contentUri;

			// Computed only while the cache is empty; the lock keeps the check and the store
			// together.
			return contentUri = UtilSQLContentProviderAnnotation
					.getContentURI(Quote.class);
		}
	}

	private static String[] getProjection() {
		synchronized (lock) {
			if (projection != null)
				return projection;

			return projection = UtilSQLEntityAnnotation
					.getSQLEntityProjects(Quote.class);
		}
	}

	/**
	 * 批量一些名句的类型
	 * 
	 * @param quotes 需要更新类型的名句
	 */
	public int updateTypeForQuotes(List<Quote> quotes) {
		// One ContentValues serves every row, since each quote gets the same type value of 3.
		ContentValues cv = new ContentValues();
		cv.put("type", 3);
		if (quotes != null) {
			// One update per quote, matched on its _id; a null list updates nothing. The method
			// returns 1 whatever the number of rows changed.
			for (int i = 0; i < quotes.size(); i++) {
				context.getContentResolver().update(getContentUri(), cv,
						"_id=?",
						new String[] { String.valueOf(quotes.get(i).getId()) });
			}
		}

		return 1;
	}

	/**
	 * 返回所有的需要后期更新的记录总数
	 */
	public long countTypeTwo() {
		// The count comes back as a single aggregate row, with type 2 bound as the string "2".
		Cursor cursor = context.getContentResolver().query(getContentUri(),
				new String[] { "count(_id) AS count" }, "type=?",
				new String[] { String.valueOf(2) },
				null);
		// An aggregate query yields one row, so the 0 fallback is only reached if the cursor has
		// none.
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}

	public long insertQuote(Quote quote) {
		if (quote == null)
			return -1;

		// Every column that quoteEntity maps is written from the quote's fields.
		ContentValues cv = quoteEntity.serialize(quote);

		Uri uri = UtilSQLContentProviderAnnotation.getContentURI(Quote.class);
		Uri result = context.getContentResolver().insert(uri, cv);
		AppLog.info(result);
		if (result != null) {
			try {
				// The provider's result URI ends in the new row id, so a result ending in /42
				// gives 42; a missing result or a non-numeric segment gives -1.
				return Long.parseLong(result.getLastPathSegment());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	public Quote findByQuoteId(String quoteId) {
		// When DeviceUtils.isNotEmptyString rejects the id, no query is made and null is returned.
		if(!DeviceUtils.isNotEmptyString(quoteId))
			return null;
		Uri uri = getContentUri();
		Cursor cursor = context.getContentResolver().query(uri, getProjection(), "quote_id=?", new String[]{quoteId}, null);
		try {
			if (cursor.moveToFirst())
				return quoteEntity.deSerialize(cursor);
		} catch (SQLException e) {
			AppLog.logException(e);
		} finally {
			// Runs on the found, not-found and exception paths, so the cursor is closed before any
			// return.
			cursor.close();
		}
		return null;
	}
	
	public Quote findRandomQuote(String quoteId, QuoteSetting setting) {
		Uri uri = getContentUri();
		// LIMIT 1 rides inside the sort-order argument, so only the row with the largest _id comes
		// back.
		Cursor maxIdCursor = context.getContentResolver().query(uri, 
				new String[] {"_id"}, null, null, "_id DESC LIMIT 1");
		Cursor quoteCursor = null;
		if(maxIdCursor.moveToFirst()) {
			try {
				
				// Picks a start _id from 1 to maxId: for maxId 50 and a random product of 1234567,
				// 1234567 % 50 is 17, plus 1 gives 18.
				int maxId = maxIdCursor.getInt(0);
				// 随机取一个起始 _id
				int startId = (int)(Math.random() * Integer.MAX_VALUE) % maxId + 1;
				
				// With ASC the first row at or above the start id is taken, otherwise the last row
				// at or below it; the inclusive comparison bridges gaps in _id values, and the
				// current quote is excluded so the same quote is not shown twice in a row.
				boolean byIdASC = setting.sort == Sort.ASC;
				quoteCursor = context.getContentResolver().query(
						uri, getProjection(), 
						byIdASC ?  "_id >= ? AND quote_id != ?" : "_id <= ? AND quote_id != ?",
						new String[] {String.valueOf(startId), quoteId}, 
						byIdASC ?  "_id ASC LIMIT 1" : "_id DESC LIMIT 1");
				// Null when the only rows on that side of the start id are the current quote or
				// none at all.
				return quoteCursor.moveToFirst() ? quoteEntity.deSerialize(quoteCursor) : null;
			} catch(Exception e) {
				AppLog.logException(e);
			} finally {
				// Both cursors are closed here, also when the return above has already chosen its
				// value.
				maxIdCursor.close();
				if (quoteCursor != null)
					quoteCursor.close();
			}
		} else {
			// Empty table: nothing to pick, so the cursor is closed and null returned.
			maxIdCursor.close();
		}
		return null;
	}
	
	public List<Quote> searchByContent(String keyword, int page, int pageSize) {
		List<Quote> quotes = null;
		String selection = null;
		String[] selectionArgs = null;
		// Pages are zero-based and LIMIT/OFFSET ride inside the sort order: page 2 with pageSize
		// 20 gives LIMIT 20 OFFSET 40.
		String sortOrder = String.format("content ASC LIMIT %1$d OFFSET %2$d", pageSize, page * pageSize);
		Cursor c = null;
		if(DeviceUtils.isNotEmptyString(keyword)) {
			// The keyword is matched as a substring of any of eight text columns.
			selection = "content like ? OR " +
					"content_from like ? OR " +
					"content_author like ? OR " +
					"content_author_translate like ? OR " +
					"content_translate like ? OR " +
					"content_translate_author like ? OR " +
					"tidier like ? OR " +
					"content_notes like ?";
			// Each of the eight placeholders receives the keyword wrapped in percent signs, so
			// "time" becomes "%time%"; the argument count must stay equal to the placeholder
			// count.
			selectionArgs = new String[] {
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword)
			};

			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					selection,
					selectionArgs, sortOrder);
		} else {
			// With no keyword the selection stays null, so every row is paged in content order.
			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					selection,
					selectionArgs, sortOrder);
		}
		
		// Returns null, not an empty list, when the page has no rows.
		if(c.moveToFirst()){
			quotes = new ArrayList<Quote>();
			do{
				// A row that fails to deserialize is logged and skipped, so a page can hold fewer
				// than pageSize quotes.
				try {
					quotes.add(quoteEntity.deSerialize(c));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}while(c.moveToNext());
		}
		
		c.close();
		return quotes;
	}
	
	public void saveQuoteSetting(QuoteSetting quoteQuerySetting) {
		Cursor cursor = null;
		switch (quoteQuerySetting.mode) {
		// ID mode: the first quote_id by _id in the chosen direction becomes both the visit id and
		// the display id.
		case ID:
			//记录显示的记录
			cursor = context.getContentResolver().query(
				getContentUri(), 
	            new String[]{"quote_id"},
	            null, 
	            null, 
	            quoteQuerySetting.sort == Sort.ASC ? "_id ASC LIMIT 1" : "_id DESC LIMIT 1");
			if(cursor.moveToFirst()) {
				try {
					AppPreferences.quoteIdVisit.putPreference(getPreferences(), cursor.getString(0));
					AppPreferences.quoteIdDisplay.putPreference(getPreferences(), cursor.getString(0));
				} catch (Exception e) {
					AppLog.logException(e);
					// On failure only the visit id is reset to its default; the display id keeps
					// whatever was written before.
					AppPreferences.quoteIdVisit.putDefault(getPreferences());
				}
			}
			break;
			
		// Both stored ids are reset to their defaults.
		case Random:
			//随机模式, 什么都不需要记录
			AppPreferences.quoteIdVisit.putDefault(getPreferences());
			AppPreferences.quoteIdDisplay.putDefault(getPreferences());
			break;

		// Every other mode starts from the first row by show_order_number in the chosen direction.
		default:
			cursor = context.getContentResolver().query(
					getContentUri(), 
		            new String[]{"quote_id"},
		            null, 
		            null, 
		            quoteQuerySetting.sort == Sort.ASC ? 
		            		"show_order_number ASC LIMIT 1" : "show_order_number DESC LIMIT 1");
			if(cursor.moveToFirst()) {
				try {
					AppPreferences.quoteIdVisit.putPreference(getPreferences(), cursor.getString(0));
					AppPreferences.quoteIdDisplay.putPreference(getPreferences(), cursor.getString(0));
				} catch (Exception e) {
					AppLog.logException(e);
					AppPreferences.quoteIdVisit.putDefault(getPreferences());
				}
			}
			break;
		}
	}
	
    public boolean updateNotes(String quoteId, String notes) {
    	// A rejected id skips the update and returns false; otherwise true only when at least one
    	// row matched quote_id.
    	if(DeviceUtils.isNotEmptyString(quoteId)) {
    		ContentValues cv = new ContentValues();
    		cv.put("content_notes", notes);
    		int rows = context.getContentResolver().update(
    				getContentUri(), 
    				cv, 
    				"quote_id=?", 
    				new String[]{String.valueOf(quoteId)});
    		
    		return rows > 0;
    	}
    	
    	return false;
    }
	
	
	public boolean setFavorite(String quoteId, boolean isFavourite) {
		if(DeviceUtils.isNotEmptyString(quoteId)) {
    		ContentValues cv = new ContentValues();
    		// The flag is stored as 1 or 0; searchFavorites and countFavorites match on 1.
    		cv.put("is_favorite", isFavourite ? 1 : 0);
    		int rows = context.getContentResolver().update(
    				getContentUri(), 
    				cv, 
    				"quote_id=?", 
    				new String[]{String.valueOf(quoteId)});
    		
    		return rows > 0;
    	}
    	
    	return false;
	}

	public int updateQuote(Quote quote) {
		// A quote without a quoteId cannot be matched, so -1 is returned instead of a row count.
		if(quote == null || quote.getQuoteId() == null)
			return -1;

		AppLog.info("更新值:");
		ContentValues cv = quoteEntity.serialize(quote);
		AppLog.info("更新值:");
		// Overwrites every serialized column of the matching rows and returns how many rows
		// changed.
		return context.getContentResolver().update(
				getContentUri(), 
				cv, 
				"quote_id=?", 
				new String[]{quote.getQuoteId()});
	}
	
	public long countTypeThree() {
		// Same aggregate count as countTypeTwo, with type 3 bound as "3".
		Cursor cursor = context.getContentResolver().query(getContentUri(),
				new String[] { "count(_id) AS count" }, "type=?",
				new String[] { String.valueOf(3) }, null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}

	public Quote findPreviousQuote(String quoteId) {
		
		QuoteSetting querySetting = getQuoteSetting();
		// In Random mode previous and next both return another random quote, so moving back does
		// not return to the quote shown before.
		switch (querySetting.mode) {
			case Random:
				return findRandomQuote(quoteId, querySetting);
				
			case ID:
				return findPreviousById(quoteId, querySetting);
	
			default:
				return findPreviousByOrder(quoteId, querySetting);
		}
	}
	
	public Quote findPreviousById(String quoteId, QuoteSetting setting) {
		Uri uri = getContentUri();
		// The quote is first located by quote_id to get its numeric _id; an unknown id leaves the
		// cursor empty and null is returned.
		Cursor c = context.getContentResolver().query(uri, new String[] {"_id"},
				"quote_id=?",
				new String[] { quoteId },
				null);
		Cursor cPrevious = null;
		if (c.moveToFirst()) {
			try {
				//取id
				int currentId = c.getInt(0);
				// In ascending sort the previous quote is the largest _id below the current one;
				// in descending sort it is the smallest _id above it.
				final boolean byIdASC = setting.sort == Sort.ASC;

				//取上一条
				cPrevious = context.getContentResolver().query(
						uri, 
						getProjection(), 
						byIdASC ? "_id < ?" : "_id >?",
						new String[] {String.valueOf(currentId)}, 
						byIdASC ? "_id DESC LIMIT 1" : "_id ASC LIMIT 1");
				if (cPrevious.moveToFirst()) {
					return quoteEntity.deSerialize(cPrevious);
				} else {
					// The empty cursor is closed before the variable is reassigned, so the finally
					// block only has to close the second query's cursor.
					cPrevious.close();
					//取最后一条
					cPrevious = context.getContentResolver().query(
							uri, 
							getProjection(), 
							null,
							null, 
							byIdASC ? "_id DESC LIMIT 1" : "_id ASC LIMIT 1");
					return cPrevious.moveToFirst() ? quoteEntity.deSerialize(cPrevious) : null;
				}

			} catch (Exception e) {
				AppLog.logException(e);
			} finally {
				c.close();
				if (cPrevious != null)
					cPrevious.close();
			}
		} else {
			c.close();
		}

		return null;
	}

	public List<Quote> searchByLastVisit(String keyword, int page, int pageSize) {
		List<Quote> quotes = null;
		String selection = null;
		String[] selectionArgs = null;
		// Most recently visited first, with the same zero-based LIMIT/OFFSET paging as
		// searchByContent.
		String sortOrder = String.format("last_visit_date DESC LIMIT %1$d OFFSET %2$d", pageSize, page * pageSize);
		Cursor c = null;
		if(DeviceUtils.isNotEmptyString(keyword)) {
			// Only rows whose last_visit_date is not -1 are listed; recordVisit sets that column
			// to the current time.
			selection = "last_visit_date != ? AND " +
					"(content like ? OR " +
					"content_from like ? OR " +
					"content_author like ? OR " +
					"content_author_translate like ? OR " +
					"content_translate like ? OR " +
					"content_translate_author like ? OR " +
					"tidier like ? OR " +
					"content_notes like ?)";
			// The first argument fills the last_visit_date placeholder and the other eight fill
			// the LIKE placeholders, in order.
			selectionArgs = new String[] {
				"-1",
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword)
			};

			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					selection,
					selectionArgs, sortOrder);
		} else {
			// Without a keyword only the visit filter applies.
			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					"last_visit_date != ?",
					new String[]{"-1"}, sortOrder);
		}
		
		if(c.moveToFirst()){
			quotes = new ArrayList<Quote>();
			do{
				try {
					quotes.add(quoteEntity.deSerialize(c));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}while(c.moveToNext());
		}
		
		c.close();
		return quotes;
	}

	public Quote findNextQuote(String quoteId) {
		
		QuoteSetting querySetting = getQuoteSetting();
		switch (querySetting.mode) {
			case Random:
				return findRandomQuote(quoteId, querySetting);
				
			case ID:
				return findNextById(quoteId, querySetting);
	
			default:
				return findNextByOrder(quoteId, querySetting);
		}
	}
	
	public Quote findNextById(String quoteId, QuoteSetting setting) {
		Uri uri = getContentUri();
		Cursor c = context.getContentResolver().query(uri, new String[] {"_id"},
				"quote_id=?",
				new String[] { quoteId },
				null);
		Cursor cNext = null;
		if (c.moveToFirst()) {
			try {
				//取id
				int currentId = c.getInt(0);
				// In ascending sort the next quote is the smallest _id above the current one; in
				// descending sort it is the largest _id below it.
				final boolean byIdASC = setting.sort == Sort.ASC;

				//取下一条
				cNext =  context.getContentResolver().query(
						uri, 
						getProjection(), 
						byIdASC ? "_id > ?" : "_id < ?", 
						new String[] {String.valueOf(currentId)}, 
						byIdASC ? "_id ASC LIMIT 1" : "_id DESC LIMIT 1");
				if (cNext.moveToFirst()) {
					return quoteEntity.deSerialize(cNext);
				} else {
					cNext.close();
					//取第一条
					cNext =  context.getContentResolver().query(
							uri, 
							getProjection(), 
							null, 
							null, 
							byIdASC ? "_id ASC LIMIT 1" : "_id DESC LIMIT 1");
					return cNext.moveToFirst() ? quoteEntity.deSerialize(cNext) : null;
				}

			} catch (Exception e) {
				AppLog.logException(e);
			} finally {
				c.close();
				if (cNext != null)
					cNext.close();
			}
		} else {
			c.close();
		}

		return null;
	}
	
	/**
	 * 列出处于需要稍后更新状态下的数据
	 * @return List<Quote>
	 */
	public List<Quote> listTypeTwo() {
		// Unlike the search methods this returns an empty list, never null, when nothing matches.
		List<Quote> quotes = new ArrayList<Quote>();
		// At most 100 rows, lowest _id first.
		Cursor cursor = context.getContentResolver().query(
				getContentUri(),
				getProjection(), "type=?",
				new String[] { String.valueOf(2) }, "_id ASC LIMIT 100");
		if (cursor.moveToFirst()) {
			do {
				try {
					quotes.add(quoteEntity.deSerialize(cursor));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			} while (cursor.moveToNext());
		}

		return quotes;
	}
	
	public List<Quote> searchFavorites(String keyword, int page, int pageSize) {
		List<Quote> quotes = null;
		String selection = null;
		String[] selectionArgs = null;
		// Favorites are paged in content order with zero-based LIMIT/OFFSET.
		String sortOrder = String.format("content ASC LIMIT %1$d OFFSET %2$d", pageSize, page * pageSize);
		Cursor c = null;
		if(DeviceUtils.isNotEmptyString(keyword)) {
			selection = "is_favorite=? AND " +
					"(content like ? OR " +
					"content_from like ? OR " +
					"content_author like ? OR " +
					"content_author_translate like ? OR " +
					"content_translate like ? OR " +
					"content_translate_author like ? OR " +
					"tidier like ? OR " +
					"content_notes like ?)";
			// "1" fills the is_favorite placeholder and the eight keyword patterns follow in
			// placeholder order.
			selectionArgs = new String[] {
				"1",
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword)
			};

			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					selection,
					selectionArgs, sortOrder);
		} else {
			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					"is_favorite=?",
					new String[]{"1"}, sortOrder);
		}
		
		if(c.moveToFirst()){
			quotes = new ArrayList<Quote>();
			do{
				try {
					quotes.add(quoteEntity.deSerialize(c));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}while(c.moveToNext());
		}
		
		c.close();
		return quotes;
	}
	
	public Quote findPreviousByOrder(String quoteId, QuoteSetting setting) {
		Uri uri = getContentUri();
		// The current quote is located by quote_id to read its show_order_number; an unknown id
		// gives null.
		Cursor c = context.getContentResolver().query(uri, new String[] {"show_order_number"},
				"quote_id=?",
				new String[] { quoteId },
				null);
		Cursor cPrevious = null;
		if (c.moveToFirst()) {
			try {
				// 取排列号
				Double showOrderNumber = c.getDouble(0);

				if(showOrderNumber == null) {
					cPrevious =  context.getContentResolver().query(
							uri, 
							getProjection(), 
							"show_order_number!=?", 
							new String[]{"-1"}, 
							setting.sort == Sort.ASC ? "show_order_number ASC LIMIT 1" : "show_order_number DESC LIMIT 1");
					return cPrevious.moveToFirst() ? quoteEntity.deSerialize(cPrevious) : null;
				}

				//取上一条
				cPrevious =  context.getContentResolver().query(
						uri, 
						getProjection(), 
						setting.sort == Sort.ASC ? "show_order_number<? AND show_order_number!=?" : "show_order_number>? AND show_order_number!=?", 
						new String[]{String.valueOf(showOrderNumber), "-1"}, 
						setting.sort == Sort.ASC ? "show_order_number DESC LIMIT 1" : "show_order_number ASC LIMIT 1");
				if (cPrevious.moveToFirst()) {
					return quoteEntity.deSerialize(cPrevious);
				} else {
					cPrevious.close();
					//取最后一条
					cPrevious =  context.getContentResolver().query(
							uri, 
							getProjection(), 
							"show_order_number!=?", 
							new String[]{"-1"}, 
							setting.sort == Sort.ASC ? "show_order_number DESC LIMIT 1" : "show_order_number ASC LIMIT 1");
					return cPrevious.moveToFirst() ? quoteEntity.deSerialize(cPrevious) : null;
				}

			} catch (SQLException e) {
				AppLog.logException(e);
			} catch (Exception e) {
				AppLog.logException(e);
			} finally {
				c.close();
				if (cPrevious != null)
					cPrevious.close();
			}
		} else {
			c.close();
		}
		
		return null;
	}

	public List<Quote> listNotTypeOne() {
		List<Quote> quotes = new ArrayList<Quote>();
		// Every row whose type is not 1, oldest _id first; SQL's != also leaves out rows whose
		// type is NULL.
		Cursor cursor = context.getContentResolver().query(
				getContentUri(), 
				getProjection(), 
				"type != ?",
				new String[] { String.valueOf(1) },
				"_id ASC");
		if (cursor.moveToFirst()) {
			do {
				try {
					quotes.add(quoteEntity.deSerialize(cursor));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			} while (cursor.moveToNext());
		}

		return quotes;
	}
	
	public List<Quote> searchNotes(String keyword, int page, int pageSize) {
		List<Quote> quotes = null;
		String selection = null;
		String[] selectionArgs = null;
		// Notes are paged in content order with zero-based LIMIT/OFFSET.
		String sortOrder = String.format("content ASC LIMIT %1$d OFFSET %2$d", pageSize, page * pageSize);
		Cursor c = null;
		if(DeviceUtils.isNotEmptyString(keyword)) {
			selection = "(content_notes IS NOT NULL AND content_notes != ?) AND (content like ? OR " +
					"content_from like ? OR " +
					"content_author like ? OR " +
					"content_author_translate like ?  OR " +
					"content_translate like ? OR " +
					"content_translate_author like ?  OR " +
					"tidier like ? OR " +
					"content_notes like ?)";
			// The empty string fills the content_notes != ? placeholder, so rows with blank notes
			// are excluded along with NULL notes.
			selectionArgs = new String[] {
				"",
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword),
				String.format("%%%1$s%%", keyword)
			};

			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					selection,
					selectionArgs, sortOrder);
		} else {
			// Without a keyword every quote with non-empty notes is listed.
			c = context.getContentResolver().query(getContentUri(), getProjection(), 
					"content_notes IS NOT NULL AND content_notes != ?",
					new String[]{""}, sortOrder);
		}
		
		if(c.moveToFirst()){
			quotes = new ArrayList<Quote>();
			do{
				try {
					quotes.add(quoteEntity.deSerialize(c));
				} catch (SQLException e) {
					AppLog.logException(e);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			}while(c.moveToNext());
		}
		
		c.close();
		return quotes;
	}

	/**
	 * 反转贴标语
	 */
	public boolean toggleFavorite(String quoteId) {
		Cursor c = context.getContentResolver().query(
				getContentUri(),
				new String[] { "is_favorite" },
				"quote_id=?", new String[] { quoteId },
				null);
		// A stored 0 becomes favorite and any other value is cleared; the result says whether a
		// row was updated, not the new state, and an unknown id gives false.
		if (c.moveToFirst()) {
			return setFavorite(quoteId, c.getInt(0) == 0);
		}

		return false;
	}
	
	public Quote findNextByOrder(String quoteId, QuoteSetting setting) {
		Uri uri = getContentUri();
		Cursor c = context.getContentResolver().query(uri, new String[] {"show_order_number"},
				"quote_id=?",
				new String[] { quoteId },
				null);
		Cursor cNext = null;
		if (c.moveToFirst()) {
			try {
				//取排列号
				Double showOrderNumber = c.getDouble(0);
				// Logs the current order number before searching from it.
				AppLog.info("下一条:" + showOrderNumber);

				if(showOrderNumber == null) {
					cNext =  context.getContentResolver().query(
							uri, 
							getProjection(), 
							"show_order_number!=?", 
							new String[]{"-1"}, 
							setting.sort == Sort.ASC ? "show_order_number ASC LIMIT 1" : "show_order_number DESC LIMIT 1");
					return cNext.moveToFirst() ? quoteEntity.deSerialize(cNext) : null;
				}

				//取下一条
				cNext =  context.getContentResolver().query(
						uri, 
						getProjection(), 
						setting.sort == Sort.ASC ? "show_order_number>? AND show_order_number!=?" : "show_order_number<? AND show_order_number!=?", 
						new String[]{String.valueOf(showOrderNumber), "-1"}, 
						setting.sort == Sort.ASC ? "show_order_number ASC LIMIT 1" : "show_order_number DESC LIMIT 1");
				if (cNext.moveToFirst()) {
					return quoteEntity.deSerialize(cNext);
				} else {
					cNext.close();
					//取第一条
					cNext = context.getContentResolver().query(
							uri, 
							getProjection(), 
							"show_order_number!=?", 
							new String[]{"-1"}, 
							setting.sort == Sort.ASC ? "show_order_number ASC LIMIT 1" : "show_order_number DESC LIMIT 1");
					return cNext.moveToFirst() ? quoteEntity.deSerialize(cNext) : null;
				}

			} catch (SQLException e) {
				AppLog.logException(e);
			} catch (Exception e) {
				AppLog.logException(e);
			} finally {
				c.close();
				if (cNext != null)
					cNext.close();
			}
		} else {
			c.close();
		}
		
		return null;
	}

	public List<String> listQuoteIds() {
		List<String> quoteIds = new ArrayList<String>();
		// Every quote_id in _id order; an empty table yields an empty list.
		Cursor cursor = context.getContentResolver().query(
				getContentUri(), 
				new String[]{"quote_id"}, 
				null,
				null, 
				"_id ASC");
		if (cursor.moveToFirst()) {
			do {
				quoteIds.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		return quoteIds;
	}

	/**
	 * 记录显示次数
	 */
	public boolean recordDisplay(String quoteId) {
		if (DeviceUtils.isNotEmptyString(quoteId)) {
			Uri uri = getContentUri();
			// Reads the current count first; a missing row leaves oldValue at 0 and the update
			// below then matches nothing, so false is returned.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { "display_count" },
					"quote_id=?",
					new String[] { String.valueOf(quoteId) }, null);
			int oldValue = 0;
			if (cursor.moveToFirst())
				oldValue = cursor.getInt(0);
			cursor.close();

			ContentValues cv = new ContentValues();
			// Stores the incremented count and the display time in epoch milliseconds in one
			// update.
			cv.put("display_count", oldValue + 1);
			cv.put("last_display_date",
					System.currentTimeMillis());

			int rows = context.getContentResolver().update(uri, cv,
					"quote_id=?",
					new String[] { String.valueOf(quoteId) });
			return (rows > 0);
		}

		return false;
	}

	/**
	 * 列出含笔记的记录
	 */
	public List<Quote> listQuotesWithNotes() {
		// Fetches only two columns, so each Quote built below carries just its quoteId and notes.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
				new String[] { "quote_id", "content_notes" }, 
				"content_notes IS NOT NULL AND content_notes != ?",
				new String[]{""}, 
				null);
		if (cursor.moveToFirst()) {
			List<Quote> quotes = new ArrayList<Quote>();
			do {
				try {
					Quote quote = new Quote();
					quote.setQuoteId(cursor.getString(0));
					quote.setContentNotes(cursor.getString(1));
					quotes.add(quote);
				} catch (Exception e) {
					AppLog.logException(e);
				}
			} while (cursor.moveToNext());
			// Returns null rather than an empty list when no quote has notes.
			return quotes;
		}

		return null;
	}

	public boolean recordVisit(String quoteId) {
		if (DeviceUtils.isNotEmptyString(quoteId)) {
			Uri uri = getContentUri();
			// Same read-then-increment as recordDisplay, applied to visit_count.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { "visit_count" },
					"quote_id=?",
					new String[] { String.valueOf(quoteId) }, null);
			int oldValue = 0;
			if (cursor.moveToFirst())
				oldValue = cursor.getInt(0);
			cursor.close();

			ContentValues cv = new ContentValues();
			cv.put("visit_count", oldValue + 1);
			// Setting last_visit_date to a real time makes the row show up in searchByLastVisit.
			cv.put("last_visit_date",
					System.currentTimeMillis());

			int rows = context.getContentResolver().update(getContentUri(), cv,
					"quote_id=?",
					new String[] { String.valueOf(quoteId) });
			return (rows > 0);
		}

		return false;
	}
	
	public void renumberShowOrder() {
		ContentResolver cr = context.getContentResolver();
		Uri uri = getContentUri();
		// Rows are numbered 1, 2, 3 in alphabetical content order: contents "b", "a", "c" get 2, 1
		// and 3.
		Cursor c = cr.query(uri, new String[]{"_id"}, 
				null, null, "content ASC");
		if(c.moveToFirst()) {
			int index = 1;
			do {
				try {
					String rowId = c.getString(0);
					ContentValues cv = new ContentValues();
					// The number is taken before the update runs, so a row whose update throws is
					// logged and skipped while the rows after it keep their positions.
					cv.put("show_order_number", index++);
					// Every row gets a positive number here, so any -1 markers are overwritten and
					// all rows take part in show-order navigation.
					cr.update(uri, cv, "_id=?", new String[]{rowId});
				} catch (Exception e) {
					AppLog.logException(e);
				}
			} while(c.moveToNext());
		}
	}

	/**
	 * 检测某一记录是否存在
	 * @param quoteId 贴标语的标识
	 */
	public boolean existsQuote(String quoteId) {
		// Counts matching rows; true when the quote_id occurs at least once.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "count(_id) AS count" },
										"quote_id=?", new String[] { quoteId },
										null);
		if (cursor.moveToFirst()) {
			return cursor.getInt(0) > 0;
		}

		return false;
	}
	
	
	public long countAll() {
		// Total number of quote rows from one aggregate row.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "count(_id) AS count" },
										null, null,
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
	
	public long countWithNotes() {
		// Uses the same non-NULL, non-empty notes test as searchNotes and listQuotesWithNotes.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "count(_id) AS count" },
										"content_notes IS NOT NULL AND content_notes != ?", 
										new String[]{""},
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
	
	public long sumDisplayCount() {
		// Adds display_count over all rows, the column recordDisplay increments.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "sum(display_count) AS count" },
										null, null,
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
	
	public long sumVisitCount() {
		// Adds visit_count over all rows, the column recordVisit increments.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "sum(visit_count) AS count" },
										null, null,
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
	
	public long countFavorites() {
		// Counts rows whose is_favorite is 1, as written by setFavorite.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "count(_id) AS count" },
										"is_favorite=?", 
										new String[]{"1"},
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
	
	public long countAuthors() {
		// Counts distinct author ids; SQL's count(DISTINCT) skips NULL values.
		Cursor cursor = context.getContentResolver().query(getContentUri(),
										new String[] { "count(DISTINCT content_author_id) AS count" },
										"content_author_id IS NOT NULL OR content_author_id != ?", 
										new String[]{""},
										null);
		if (cursor.moveToFirst()) {
			return cursor.getLong(0);
		}

		return 0;
	}
}
