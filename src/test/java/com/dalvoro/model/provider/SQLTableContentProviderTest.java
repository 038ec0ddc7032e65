package com.dalvoro.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.QuoteDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * QuoteProvider as the app's manifest declares it, driven by QuoteDao.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLTableContentProviderTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private static Quote quote(String quoteId, String content, Integer type) {
    Quote quote = new Quote();
    quote.setQuoteId(quoteId);
    quote.setContent(content);
    quote.setType(type);
    return quote;
  }

  @Test
  public void quoteIsInsertedFoundUpdatedAndCounted() {
    // The authority is the Quote class's full name, and the path is "quote".
    assertEquals("content://com.talretra.everydayenglish.database.Quote/quote",
        UtilSQLContentProviderAnnotation.getContentURI(Quote.class).toString());
    // The provider leaves its file alone until first used, so bundled files can be copied first.
    assertFalse(context.getDatabasePath("quote.db").exists());

    QuoteDao dao = new QuoteDao(context);
    long first = dao.insertQuote(quote("a", "alpha", 2));
    // Row ids start at 1, so the second insert returns 2.
    assertEquals(2, dao.insertQuote(quote("b", "beta", 2)));
    dao.insertQuote(quote("c", "gamma", 1));
    assertTrue(context.getDatabasePath("quote.db").exists());

    Quote found = dao.findByQuoteId("a");
    // insertQuote returns the new row's id.
    assertEquals(Integer.valueOf((int) first), found.getId());
    assertEquals("alpha", found.getContent());
    // Null fields were left out of the insert, so the column defaults hold.
    assertEquals(Short.valueOf((short) 0), found.getIsFavorite());
    assertEquals(Long.valueOf(-1), found.getLastVisitDate());
    assertEquals(Double.valueOf(-1), found.getShowOrderNumber());

    assertTrue(dao.setFavorite("a", true));
    // An update from server data (per-device fields null) keeps the user's favourite.
    assertEquals(1, dao.updateQuote(quote("a", "alpha 2", 2)));
    found = dao.findByQuoteId("a");
    assertEquals("alpha 2", found.getContent());
    assertEquals(Short.valueOf((short) 1), found.getIsFavorite());

    // Only "a" and "b" have type 2.
    assertEquals(2, dao.countTypeTwo());
    assertEquals(3, dao.countAll());
    // LIMIT and OFFSET ride in the sort order: page 1 of size 1 in content order.
    List<Quote> page = dao.searchByContent(null, 1, 1);
    assertEquals(1, page.size());
    assertEquals("beta", page.get(0).getContent());
  }

  @Test
  public void bundledFileLackingColumnsKeepsItsRowsAndGainsTheColumns() {
    // Written before the DAO first opens the file, which stands in for a bundled copy that lacks
    // the newer columns.
    SQLiteDatabase bundled = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("quote.db"), null);
    bundled.execSQL("CREATE TABLE table_quote (_id INTEGER PRIMARY KEY AUTOINCREMENT, quote_id TEXT, content TEXT)");
    bundled.execSQL("INSERT INTO table_quote (quote_id, content) VALUES ('old', 'kept')");
    bundled.setVersion(3);
    bundled.close();

    QuoteDao dao = new QuoteDao(context);
    Quote found = dao.findByQuoteId("old");
    assertEquals("kept", found.getContent());
    // The added column takes its default on the existing row.
    assertEquals(Short.valueOf((short) 0), found.getIsFavorite());
    // AUTOINCREMENT carries on after the kept row's id 1.
    assertEquals(2, dao.insertQuote(quote("new", "added", 0)));
  }
}
