package com.dalvoro.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvoro.model.UtilSQLEntityAnnotation;
import com.talretra.everydayenglish.database.Quote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * QuoteProvider as the app's manifest declares it, driven the way QuoteDao drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLTableContentProviderTest {

  private static final UtilSQLEntityAnnotation<Quote> quoteEntity = new UtilSQLEntityAnnotation<Quote>() {
    @Override
    public Class<?> getExtendsedClass() {
      return this.getClass();
    }
  };

  private Context context;
  private ContentResolver resolver;
  private Uri uri;
  private String[] projection;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    resolver = context.getContentResolver();
    uri = UtilSQLContentProviderAnnotation.getContentURI(Quote.class);
    projection = UtilSQLEntityAnnotation.getSQLEntityProjects(Quote.class);
  }

  private Quote quote(String quoteId, String content, Integer type) {
    Quote quote = new Quote();
    quote.setQuoteId(quoteId);
    quote.setContent(content);
    quote.setType(type);
    return quote;
  }

  private long insert(Quote quote) {
    return Long.parseLong(resolver.insert(uri, quoteEntity.serialize(quote)).getLastPathSegment());
  }

  private Quote find(String quoteId) throws Exception {
    Cursor cursor = resolver.query(uri, projection, "quote_id=?", new String[] {quoteId}, null);
    assertTrue(cursor.moveToFirst());
    return quoteEntity.deSerialize(cursor);
  }

  @Test
  public void quoteIsInsertedFoundUpdatedAndCounted() throws Exception {
    assertEquals("content://com.talretra.everydayenglish.database.Quote/quote", uri.toString());
    // The provider leaves its file alone until first used, so bundled files can be copied first.
    assertFalse(context.getDatabasePath("quote.db").exists());

    long first = insert(quote("a", "alpha", 2));
    insert(quote("b", "beta", 2));
    long third = insert(quote("c", "gamma", 1));
    assertTrue(context.getDatabasePath("quote.db").exists());

    Quote found = find("a");
    assertEquals(Integer.valueOf((int) first), found.getId());
    assertEquals("alpha", found.getContent());
    // Null fields were left out of the insert, so the column defaults hold.
    assertEquals(Short.valueOf((short) 0), found.getIsFavorite());
    assertEquals(Long.valueOf(-1), found.getLastVisitDate());
    assertEquals(Double.valueOf(-1), found.getShowOrderNumber());

    ContentValues favorite = new ContentValues();
    favorite.put("is_favorite", 1);
    assertEquals(1, resolver.update(uri, favorite, "_id=?", new String[] {String.valueOf(first)}));
    // An update from server data (per-device fields null) keeps the user's favourite.
    assertEquals(1, resolver.update(uri, quoteEntity.serialize(quote("a", "alpha 2", 2)), "quote_id=?", new String[] {"a"}));
    found = find("a");
    assertEquals("alpha 2", found.getContent());
    assertEquals(Short.valueOf((short) 1), found.getIsFavorite());

    Cursor count = resolver.query(uri, new String[] {"count(_id) AS count"}, "type=?", new String[] {"2"}, null);
    assertTrue(count.moveToFirst());
    assertEquals(2, count.getLong(0));

    // LIMIT and OFFSET ride in the sort order.
    Cursor last = resolver.query(uri, new String[] {"_id"}, null, null, "_id DESC LIMIT 1");
    assertEquals(1, last.getCount());
    assertTrue(last.moveToFirst());
    assertEquals(third, last.getLong(0));
    Cursor page = resolver.query(uri, projection, null, null, "content ASC LIMIT 1 OFFSET 1");
    assertTrue(page.moveToFirst());
    assertEquals(1, page.getCount());
    assertEquals("beta", quoteEntity.deSerialize(page).getContent());
  }

  @Test
  public void bundledFileLackingColumnsKeepsItsRowsAndGainsTheColumns() throws Exception {
    SQLiteDatabase bundled = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("quote.db"), null);
    bundled.execSQL("CREATE TABLE table_quote (_id INTEGER PRIMARY KEY AUTOINCREMENT, quote_id TEXT, content TEXT)");
    bundled.execSQL("INSERT INTO table_quote (quote_id, content) VALUES ('old', 'kept')");
    bundled.setVersion(3);
    bundled.close();

    Quote found = find("old");
    assertEquals("kept", found.getContent());
    assertEquals(Short.valueOf((short) 0), found.getIsFavorite());
    assertEquals(2, insert(quote("new", "added", 0)));
  }
}
