package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.CategoryUtil;
import com.talretra.everydayenglish.util.DataImporter;
import com.talretra.everydayenglish.util.NationalityUtil;
import com.talretra.everydayenglish.util.QuoteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The bundled data, the server data rule, the local DAOs and the new-quote report (J37, J39). */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void bundledDataImportsOnceWithEveryQuoteLinkedToItsAuthorCategoryAndNationality() {
        assertTrue(DataImporter.importAssetData(app, prefs));
        assertTrue(AppPreferences.dataImported.isSet(prefs));
        assertFalse(DataImporter.importAssetData(app, prefs));

        QuoteDao quotes = new QuoteDao(app);
        AuthorUtil authors = new AuthorUtil(app);
        assertEquals(5, quotes.countAll());
        Quote first = quotes.findByQuoteId(AppPreferences.quoteIdVisit.getPreference(prefs));
        Author author = authors.findById(first.getContentAuthorId());
        assertEquals("老子", author.getNameTranslate());
        assertEquals("中国", new NationalityUtil(app).getNationality(author.getNationalityId()).getNameTranslate());
        assertEquals("人生", new CategoryUtil(app).findById(first.getCategoryId()).getNameTranslate());
        for (String quoteId : quotes.listQuoteIds()) {
            assertTrue(authors.existsAuthor(quotes.findByQuoteId(quoteId).getContentAuthorId()));
        }
    }

    @Test
    public void serverRowsAreAddedAndKnownOnesChangeOnlyWhenMarkedForUpdate() throws Exception {
        DataImporter.importAssetData(app);
        String bacon = "{\"authorId\":\"a-bacon\",\"authorType\":1,\"name\":\"Francis Bacon\"}";
        long added = DataImporter.importServerData(app, new HttpResult("{\"flag\":true,\"authors\":[" + bacon + "]}"));
        assertEquals(1, added);

        String renamed = "{\"authorId\":\"a-bacon\",\"name\":\"Bacon\"%s}";
        assertEquals(0, DataImporter.importServerData(app, new HttpResult(
                "{\"flag\":true,\"authors\":[" + String.format(renamed, "") + "]}")));
        assertEquals("Francis Bacon", new AuthorUtil(app).getAuthor("a-bacon").getName());
        DataImporter.importServerData(app, new HttpResult(
                "{\"flag\":true,\"authors\":[" + String.format(renamed, ",\"updateType\":\"1\"") + "]}"));
        assertEquals("Bacon", new AuthorUtil(app).getAuthor("a-bacon").getName());
        assertEquals(6, new AuthorUtil(app).listAuthorIds().size());
    }

    @Test
    public void authorSearchPagesByNameAndTheTranslatorPickerSeesOnlyTranslators() {
        DataImporter.importAssetData(app);
        AuthorUtil authors = new AuthorUtil(app);
        assertEquals(2, authors.queryAuthors(null, 0, 2).size());
        assertEquals(1, authors.queryAuthors(null, 2, 2).size());
        assertEquals("Confucius", authors.queryAuthors(null, 0, 2).get(0).getName());
        assertEquals("Thomas Edison", authors.queryAuthors("爱迪生", 0, 20).get(0).getName());
        assertTrue(authors.searchAuthors(null, 0, 20).isEmpty());

        Author translator = new Author();
        translator.setAuthorId("t-1");
        translator.setAuthorType(2);
        translator.setName("Lin Yutang");
        assertTrue(authors.upsertAuthor(translator) > 0);
        translator.setNameTranslate("林语堂");
        assertEquals(1, authors.upsertAuthor(translator));
        assertEquals("林语堂", authors.searchAuthors("Lin", 0, 20).get(0).getNameTranslate());
        assertEquals(6, authors.listAuthorIds().size());
        assertNull(authors.findAuthorById("missing"));
    }

    @Test
    public void tenNewQuotesReportTheNewRowsAndMarkThemReported() {
        Author mine = new Author();
        mine.setAuthorId("me");
        mine.setType(2);
        AuthorUtil authors = new AuthorUtil(app);
        authors.insert(mine);
        QuoteDao quotes = new QuoteDao(app);
        for (int i = 0; i < 9; i++) {
            quotes.insertQuote(newQuote(i));
        }
        Intent newQuote = new Intent("com.talretra.everydayenglish.receiver.ACTION_NEW_QUOTE").setPackage(app.getPackageName());
        app.sendBroadcast(newQuote);
        settle(1000);
        assertEquals(1, authors.listForUpload().size());

        quotes.insertQuote(newQuote(9));
        app.sendBroadcast(newQuote);
        long end = System.nanoTime() + 10_000_000_000L;
        while (!authors.listForUpload().isEmpty() && System.nanoTime() < end) {
            settle(100);
        }
        assertTrue(authors.listForUpload().isEmpty());
        assertEquals(1, authors.listForExport().size());
    }

    private static Quote newQuote(int i) {
        Quote quote = new Quote();
        quote.setQuoteId("mine-" + i);
        quote.setContent("My quote " + i);
        quote.setType(2);
        return quote;
    }

    private static void settle(long millis) {
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
