/*
 * Exercises the local quote store: importing the bundled asset data, merging server JSON into it,
 * author paging and search, and the report of rows created on the device.
 * DataImporter.importAssetData fills the tables and sets the dataImported preference, after which
 * QuoteDao and the util classes read the rows back. The last test drives real activities: it
 * creates a nationality and an author through their forms, saves ten quotes, and polls until the
 * pending upload lists are empty. The helpers idle the main looper around real sleeps, so
 * time-gated clicks are spaced out and work finishing outside the looper has time to land.
 */
package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityAuthor;
import com.talretra.everydayenglish.activity.ActivityAuthorNew;
import com.talretra.everydayenglish.activity.ActivityNationality;
import com.talretra.everydayenglish.activity.ActivityNationalityNew;
import com.talretra.everydayenglish.activity.ActivityNewQuote;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The bundled data, the server data rule, the local DAOs and the new-quote report. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void bundledDataImportsOnceWithEveryQuoteLinkedToItsAuthorCategoryAndNationality() {
        // The first call imports and returns true; a second call with the same preferences returns
        // false, because dataImported is already set.
        assertTrue(DataImporter.importAssetData(app, prefs));
        assertTrue(AppPreferences.dataImported.isSet(prefs));
        assertFalse(DataImporter.importAssetData(app, prefs));

        QuoteDao quotes = new QuoteDao(app);
        AuthorUtil authors = new AuthorUtil(app);
        assertEquals(5, quotes.countAll());
        // The seeded visit id names a bundled quote, whose author, nationality and category are
        // then resolved through their own DAOs.
        Quote first = quotes.findByQuoteId(AppPreferences.quoteIdVisit.getPreference(prefs));
        Author author = authors.findById(first.getContentAuthorId());
        assertEquals("老子", author.getNameTranslate());
        assertEquals("中国", new NationalityUtil(app).getNationality(author.getNationalityId()).getNameTranslate());
        assertEquals("人生", new CategoryUtil(app).findById(first.getCategoryId()).getNameTranslate());
        // Every quote's author id must resolve to a stored author.
        for (String quoteId : quotes.listQuoteIds()) {
            assertTrue(authors.existsAuthor(quotes.findByQuoteId(quoteId).getContentAuthorId()));
        }
    }

    @Test
    public void serverRowsAreAddedAndKnownOnesChangeOnlyWhenMarkedForUpdate() throws Exception {
        DataImporter.importAssetData(app);
        String bacon = "{\"authorId\":\"a-bacon\",\"authorType\":1,\"name\":\"Francis Bacon\"}";
        // One unknown author in a flag-true response is added, and the return value counts it.
        long added = DataImporter.importServerData(app, new HttpResult("{\"flag\":true,\"authors\":[" + bacon + "]}"));
        assertEquals(1, added);

        // %s is filled either with nothing or with an updateType field, giving the same known
        // author first unmarked and then marked for update.
        String renamed = "{\"authorId\":\"a-bacon\",\"name\":\"Bacon\"%s}";
        // Unmarked, the known author keeps its name and nothing counts as added.
        assertEquals(0, DataImporter.importServerData(app, new HttpResult(
                "{\"flag\":true,\"authors\":[" + String.format(renamed, "") + "]}")));
        assertEquals("Francis Bacon", new AuthorUtil(app).getAuthor("a-bacon").getName());
        DataImporter.importServerData(app, new HttpResult(
                "{\"flag\":true,\"authors\":[" + String.format(renamed, ",\"updateType\":\"1\"") + "]}"));
        assertEquals("Bacon", new AuthorUtil(app).getAuthor("a-bacon").getName());
        // Five bundled authors plus the one from the server: the marked update changed a row and
        // added none.
        assertEquals(6, new AuthorUtil(app).listAuthorIds().size());
    }

    @Test
    public void authorSearchPagesByNameAndTheTranslatorPickerSeesOnlyTranslators() {
        DataImporter.importAssetData(app);
        AuthorUtil authors = new AuthorUtil(app);
        // With a null name, three bundled authors match: offset 0 with page size 2 gives two,
        // offset 2 gives the last one, and Confucius comes first.
        assertEquals(2, authors.queryAuthors(null, 0, 2).size());
        assertEquals(1, authors.queryAuthors(null, 2, 2).size());
        assertEquals("Confucius", authors.queryAuthors(null, 0, 2).get(0).getName());
        // This query is not the English name, yet it returns Thomas Edison.
        assertEquals("Thomas Edison", authors.queryAuthors("爱迪生", 0, 20).get(0).getName());
        // searchAuthors finds no bundled author; the author it finds below is the one added with
        // type 2.
        assertTrue(authors.searchAuthors(null, 0, 20).isEmpty());

        Author translator = new Author();
        translator.setAuthorId("t-1");
        translator.setAuthorType(2);
        translator.setName("Lin Yutang");
        // The first upsert inserts; the second, after a changed translated name, returns 1 for the
        // one row updated.
        assertTrue(authors.upsertAuthor(translator) > 0);
        translator.setNameTranslate("林语堂");
        assertEquals(1, authors.upsertAuthor(translator));
        assertEquals("林语堂", authors.searchAuthors("Lin", 0, 20).get(0).getNameTranslate());
        assertEquals(6, authors.listAuthorIds().size());
        assertNull(authors.findAuthorById("missing"));
    }

    @Test
    public void theTenthSavedQuoteReportsTheNewRowsAndMarksThemReported() {
        // a new nationality and a new author, each from its picker's form
        ActivityNationalityNew nationality = newForm(ActivityNationality.class, ActivityNationalityNew.class);
        type(nationality, R.id.et_name, "Japan");
        type(nationality, R.id.et_shortname, "JP");
        type(nationality, R.id.et_name_cn, "日本");
        save(nationality);
        ActivityAuthorNew author = newForm(ActivityAuthor.class, ActivityAuthorNew.class);
        type(author, R.id.et_name, "Natsume Soseki");
        type(author, R.id.et_name_cn, "夏目漱石");
        save(author);
        AuthorUtil authors = new AuthorUtil(app);
        NationalityUtil nationalityUtil = new NationalityUtil(app);
        // Rows made by the forms wait for upload: one author and one nationality.
        assertEquals(1, authors.listForUpload().size());
        assertEquals(1, nationalityUtil.listForUpload().size());

        ActivityNewQuote screen = Robolectric.buildActivity(ActivityNewQuote.class).setup().get();
        // Only the tenth save sends the report; the check inside the loop sees the rows still
        // unreported before each save.
        for (int i = 0; i < 10; i++) {
            // More than 500 ms between taps, so no save is dropped as a rapid click.
            settle(520);
            // the nine saves before left the new rows unreported
            assertEquals(1, authors.listForUpload().size());
            type(screen, R.id.et_content, "My quote " + i);
            screen.findViewById(R.id.tv_save).performClick();
            // The saved-quote count grows by one per tap, so every save was accepted.
            assertEquals(i + 1, new QuoteDao(app).countTypeTwo());
        }
        // Polls for up to ten seconds of real time until the authors' upload list empties.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!authors.listForUpload().isEmpty() && System.nanoTime() < end) {
            settle(100);
        }
        assertTrue(authors.listForUpload().isEmpty());
        assertTrue(nationalityUtil.listForUpload().isEmpty());
        // Reported rows leave the upload lists but remain in the export lists.
        assertEquals(1, authors.listForExport().size());
        assertEquals(1, nationalityUtil.listForExport().size());
    }

    /** The "new" form that the picker's menu opens. */
    private static <T extends Activity> T newForm(Class<? extends Activity> picker, Class<T> form) {
        Activity list = Robolectric.buildActivity(picker).setup().get();
        settle(520);
        shadowOf(list).clickMenuItem(R.id.action_save);
        // The form is built from the intent the picker started, so it gets the picker's extras.
        return Robolectric.buildActivity(form, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void save(Activity form) {
        settle(520);
        form.findViewById(R.id.tv_save).performClick();
        // Polls for up to ten seconds until the form finishes; the assertion below fails if it
        // never does.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!form.isFinishing() && System.nanoTime() < end) {
            settle(50);
            // the form closes 800 ms after its toast
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(form.isFinishing());
    }

    private static void settle(long millis) {
        // Runs what is queued, lets real time pass for work off the main looper, then runs what
        // that work posted.
        ShadowLooper.idleMainLooper();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }
}
