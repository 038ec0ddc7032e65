/*
 * Drives the quote upload screen under Robolectric, using the app's real local database and
 * default preferences. Quotes and authors are seeded through QuoteDao and AuthorUtil with a type
 * number. Each test then builds a fresh screen, taps its buttons, and reads both the views and the
 * database. The counts asserted show the meaning of the types: 2 is a user's new row, 1 is a
 * bundled row, and 3 is what a submission turns a type 2 row into. Export and import finish off
 * the main thread, so their results are awaited with waitFor and waitForToast instead of being
 * read straight after the tap.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.ActivityNewQuoteTest.author;
import static com.talretra.everydayenglish.activity.ContentScreens.pause;
import static com.talretra.everydayenglish.activity.ContentScreens.waitFor;
import static com.talretra.everydayenglish.activity.ContentScreens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.QuoteDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Submitting new quotes, and backing user data up to a JSON file and back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityUploadQuoteTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved quote with only the three fields these tests vary. The type decides
     * whether the screen counts it as new (2) or not (1).
     */
    static Quote quote(String quoteId, String content, int type) {
        Quote quote = new Quote();
        quote.setQuoteId(quoteId);
        quote.setContent(content);
        quote.setType(type);
        return quote;
    }

    /**
     * Reads a view's current text, so labels can be compared with their exact formatting.
     */
    private static String text(ActivityUploadQuote screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadMarksNewQuotesOnceADay() {
        // With no type 2 rows stored, the refusal toast is shown during the click itself, so the
        // latest toast can be read without waiting.
        ActivityUploadQuote empty = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        empty.findViewById(R.id.cpb_upload).performClick();
        assertEquals("你还没有新增的名言", ShadowToast.getTextOfLatestToast());

        QuoteDao quotes = new QuoteDao(context);
        quotes.insertQuote(quote("Q1", "First new quote", 2));
        quotes.insertQuote(quote("Q2", "Second new quote", 2));
        quotes.insertQuote(quote("Q0", "Bundled quote", 1));
        // The shared helper creates the author with type 1. Raising it to 2 makes the author
        // user-added, so the upload marks it along with the quotes.
        Author added = author("A-NEW", "New Author", "新作者", 1);
        added.setType(2);
        new AuthorUtil(context).insertAuthor(added);

        ActivityUploadQuote screen = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        // Only the two type 2 quotes are counted, so the label reads 2; the bundled type 1 quote
        // is left out.
        assertEquals("2条", text(screen, R.id.tv_quote_count));
        ((EditText) screen.findViewById(R.id.et_name)).setText(" Lucy ");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        // The name and phone are filled in first. The name is padded with spaces to show that it
        // is trimmed before being stored.
        screen.findViewById(R.id.cpb_upload).performClick();
        waitForToast("提交成功");
        // After success the count label drops to zero, the committed label reports both quotes,
        // and the quotes and the new author all move to type 3.
        assertEquals("0条", text(screen, R.id.tv_quote_count));
        assertEquals("已提交新增名言2条", text(screen, R.id.tv_commited));
        assertEquals(2L, quotes.countTypeThree());
        assertEquals(Integer.valueOf(3), new AuthorUtil(context).getAuthorById("A-NEW").getType());
        assertEquals("Lucy", AppPreferences.commitName.getPreference(PreferenceManager.getDefaultSharedPreferences(context)));

        quotes.insertQuote(quote("Q3", "Third new quote", 2));
        // A fresh screen prefills the name from preferences. A second upload on the same day is
        // refused before anything changes, so the third quote stays at type 2.
        ActivityUploadQuote later = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        assertEquals("Lucy", text(later, R.id.et_name));
        later.findViewById(R.id.cpb_upload).performClick();
        assertEquals("你还今天已经提交过了 请明天再来提交吧", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, quotes.countTypeTwo());
    }

    @Test
    public void withAHundredNewQuotesTheNewAuthorsWaitForTheNextUpload() {
        QuoteDao quotes = new QuoteDao(context);
        // Seeds 100 new quotes, ids Q0 to Q99, to reach the size at which the upload leaves
        // authors alone.
        for (int i = 0; i < 100; i++) {
            quotes.insertQuote(quote("Q" + i, "New quote " + i, 2));
        }
        Author added = author("A-NEW", "New Author", "新作者", 1);
        added.setType(2);
        new AuthorUtil(context).insertAuthor(added);

        ActivityUploadQuote screen = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_name)).setText("Lucy");
        ((EditText) screen.findViewById(R.id.et_phone)).setText("13800000000");
        screen.findViewById(R.id.cpb_upload).performClick();
        waitForToast("提交成功");
        // All 100 quotes become type 3, but the new author keeps type 2. With this many quotes,
        // the authors are left for a later upload.
        assertEquals(100L, quotes.countTypeThree());
        assertEquals(Integer.valueOf(2), new AuthorUtil(context).getAuthorById("A-NEW").getType());
    }

    /** Picks the file in the screen's file picker, as a user taps it in the list. */
    private static void importFile(ActivityUploadQuote screen, File file) {
        // Opens the file picker dialog. Its list items are plain file names, compared with the
        // file's name and not with its path.
        screen.findViewById(R.id.tv_import).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
        for (int i = 0; i < list.getCount(); i++) {
            if (file.getName().equals(list.getItemAtPosition(i))) {
                // performItemClick needs a row view, so one is built from the adapter. The index
                // is passed as both the position and the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails the test when the picker does not offer the file.
        throw new AssertionError(file + " not listed");
    }

    @Test
    public void exportWritesUserDataAndImportReadsItBack() throws Exception {
        QuoteDao quotes = new QuoteDao(context);
        quotes.insertQuote(quote("Q1", "My own quote", 2));
        quotes.insertQuote(quote("Q0", "Bundled quote", 1));
        // Clearing the bundled quote's note to an empty string leaves it without a note, so the
        // export writes no notes key.
        quotes.updateNotes("Q0", "");
        ActivityUploadQuote screen = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        screen.findViewById(R.id.tv_json).performClick();
        TextView path = screen.findViewById(R.id.tv_save_path);
        waitFor(() -> path.getText().length() > 0);
        // The label holds a fixed prefix followed by the path. Cutting off the prefix's length
        // leaves the file to read back.
        File exported = new File(path.getText().toString().substring("文件路径: ".length()));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
        // Only the one type 2 quote is exported. The bundled quote is absent, and so is the
        // authors key, because no author was added.
        assertEquals(1, json.getJSONArray("quotes").length());
        assertEquals("Q1", json.getJSONArray("quotes").getJSONObject(0).getString("quoteId"));
        assertFalse(json.has("authors"));
        // a cleared note is no note
        assertFalse(json.has("quotesNotes"));

        // The export tap was moments ago, so waiting lets the 500 ms double-tap guard accept the
        // import tap.
        pause();
        importFile(screen, exported);
        // Re-importing the file just exported finds its quote already stored, and the import is
        // refused.
        waitForToast("数据已存在 请重新选择");

        File other = new File(Environment.getExternalStorageDirectory(), "backup.json");
        // A hand-written backup holding one new quote, one author and a note for the bundled
        // quote. The success toast counts all three entries, 1 + 1 + 1 = 3.
        Files.write(other.toPath(), ("{\"quotes\":[{\"id\":7,\"quoteId\":\"Q9\",\"content\":\"Imported quote\",\"type\":2}],"
                + "\"authors\":[{\"authorId\":\"A9\",\"name\":\"Imported Author\",\"type\":2}],"
                + "\"quotesNotes\":[{\"quoteId\":\"Q0\",\"contentNotes\":\"my note\"}]}").getBytes(StandardCharsets.UTF_8));
        importFile(screen, other);
        waitForToast("已成功导入3条数据");
        Quote imported = quotes.findByQuoteId("Q9");
        // The file carries no show order, and the imported quote is stored with -1.0.
        assertEquals(Double.valueOf(-1.0), imported.getShowOrderNumber());
        assertEquals("my note", quotes.findByQuoteId("Q0").getContentNotes());
        assertTrue(new AuthorUtil(context).existsAuthor("A9"));

        File broken = new File(Environment.getExternalStorageDirectory(), "broken.json");
        // Content that does not parse as a JSON object is rejected with the invalid-content toast.
        Files.write(broken.toPath(), "[not an object".getBytes(StandardCharsets.UTF_8));
        importFile(screen, broken);
        waitForToast("文件内容不合法 请重新选择");

        File notJson = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notJson.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // The content "{}" would parse, yet the file is refused. The toast is already the latest
        // right after the tap, without the waiting the content checks above need.
        importFile(screen, notJson);
        assertEquals("无效文件 请重新选择", ShadowToast.getTextOfLatestToast());
    }
}
