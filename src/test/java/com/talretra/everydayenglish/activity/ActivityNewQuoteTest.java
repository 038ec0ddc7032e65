/*
 * Exercises the add-quote screen under Robolectric. Each test builds the activity and fills fields
 * directly or through the picker screens opened by its icons. It then saves and reads the stored
 * quote back through QuoteDao, keyed by DeviceUtils.md5Upper of the content. Within a test, the
 * seeded rows and the saved quotes are seen by the other screens opened afterwards, such as the
 * upload count and the quote detail page. A pause() call comes before each save click.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.ContentScreens.pause;
import static com.talretra.everydayenglish.activity.ContentScreens.pick;
import static com.talretra.everydayenglish.activity.ContentScreens.row;
import static com.talretra.everydayenglish.activity.ContentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Category;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.CategoryUtil;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.QuoteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a quote, with the pickers it opens and the checks on its content. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNewQuoteTest {
    /**
     * Application context used to build the DAOs that seed categories and authors and read saved
     * quotes back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an author row for seeding, with type always 1. authorType is passed through: the
     * tests use 1 for the row picked as the quote's author and 2 for the row picked as translator.
     */
    static Author author(String id, String name, String nameTranslate, int authorType) {
        Author author = new Author();
        author.setAuthorId(id);
        author.setName(name);
        author.setNameTranslate(nameTranslate);
        author.setAuthorType(authorType);
        author.setType(1);
        return author;
    }

    /**
     * EditText extends TextView, so this one cast reads both kinds of field as a plain String.
     */
    private static String text(ActivityNewQuote screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the whole field text in one call rather than typing keys.
     */
    private static void type(ActivityNewQuote screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void savesQuoteWithPickedAttributionAndUploadScreenCountsIt() {
        // Seeds one category and two authors before the screen opens, so the category, author and
        // translator pickers have rows to choose.
        Category category = new Category();
        category.setCategoryId("C-LIFE");
        category.setName("Life");
        category.setNameTranslate("人生");
        category.setType(1);
        new CategoryUtil(context).insertCategory(category);
        new AuthorUtil(context).insertAuthor(author("A-TWAIN", "Mark Twain", "马克·吐温", 1));
        new AuthorUtil(context).insertAuthor(author("T-LI", "Li Lei", "李雷", 2));

        ActivityNewQuote screen = Robolectric.buildActivity(ActivityNewQuote.class).setup().get();
        type(screen, R.id.et_content, "the secret of getting ahead is getting started");
        type(screen, R.id.et_content_translate, "领先的秘诀是开始行动");

        screen.findViewById(R.id.iv_category).performClick();
        // The number passed to pick differs per picker: 1 for categories, 2 for authors, 5 for
        // sources, 3 for translators and 4 for the manager.
        pick(screen, ActivityCategory.class, 1, s -> row(s, "Life").performClick());
        // The category field shows the name followed by its translation in brackets, built from
        // the seeded name and nameTranslate.
        assertEquals("Life (人生)", text(screen, R.id.et_quote_category));

        screen.findViewById(R.id.iv_author).performClick();
        pick(screen, ActivityAuthor.class, 2, s -> row(s, "Mark Twain").performClick());
        assertEquals("Mark Twain", text(screen, R.id.et_author_name));
        assertEquals("马克·吐温", text(screen, R.id.et_author_name_translate));

        screen.findViewById(R.id.iv_quote_from).performClick();
        // This source row was not seeded by the test, so it comes from the source screen's own
        // list.
        pick(screen, ActivityFrom.class, 5, s -> row(s, "百度百科").performClick());
        assertEquals("百度百科", text(screen, R.id.et_quote_from));

        screen.findViewById(R.id.iv_translator).performClick();
        pick(screen, ActivityTranslator.class, 3, s -> row(s, "Li Lei").performClick());
        assertEquals("Li Lei", text(screen, R.id.et_translator_name));

        pause();
        screen.findViewById(R.id.tv_save).performClick();
        // with ads on (the app start turns them on), the ad loader may toast after the save
        assertTrue(ShadowToast.showedToast("新增成功 继续添加..."));
        // After a successful save, the content field is cleared but the category is kept for the
        // next quote.
        assertEquals("", text(screen, R.id.et_content));
        assertEquals("Life (人生)", text(screen, R.id.et_quote_category));

        // The content is stored with its first letter capitalised, and the id is md5Upper of that
        // stored text, not of the lower-case text typed.
        Quote quote = new QuoteDao(context).findByQuoteId(DeviceUtils.md5Upper("The secret of getting ahead is getting started"));
        assertEquals("The secret of getting ahead is getting started", quote.getContent());
        assertEquals(Integer.valueOf(2), quote.getType());
        // Quotes added here have type 2. The short key is the upper-cased first letter of each
        // word: The Secret Of Getting Ahead Is Getting Started gives TSOGAIGS.
        assertEquals("TSOGAIGS", quote.getShortKey());
        assertEquals("C-LIFE", quote.getCategorySubId());
        // The picked author supplies both its id and its translated name; the picked translator is
        // checked by its id only.
        assertEquals("A-TWAIN", quote.getContentAuthorId());
        assertEquals("马克·吐温", quote.getContentAuthorTranslate());
        assertEquals("百度百科", quote.getContentFrom());
        assertEquals("T-LI", quote.getContentTranslateAuthorId());
        assertEquals("领先的秘诀是开始行动", quote.getContentTranslate());

        ActivityUploadQuote upload = Robolectric.buildActivity(ActivityUploadQuote.class).setup().get();
        // The upload screen counts the single quote saved in this test, shown as 1 followed by a
        // count suffix.
        assertEquals("1条", ((TextView) upload.findViewById(R.id.tv_quote_count)).getText().toString());
    }

    @Test
    public void emptyAndDuplicateContentIsRefused() {
        ActivityNewQuote screen = Robolectric.buildActivity(ActivityNewQuote.class).setup().get();
        pause();
        // Spaces and a newline alone are refused as empty content.
        type(screen, R.id.et_content, "  \n ");
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入名言名句", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_content, "stay hungry, stay foolish");
        pause();
        screen.findViewById(R.id.tv_save).performClick();
        assertTrue(ShadowToast.showedToast("新增成功 继续添加..."));

        // The same words in other case and spacing have the same id.
        type(screen, R.id.et_content, "STAY HUNGRY,  stay foolish");
        // An author name is typed as well, to show that the refused save clears that field too.
        type(screen, R.id.et_author_name, "Steve Jobs");
        pause();
        screen.findViewById(R.id.tv_save).performClick();
        // Lower-case, upper-case and doubled-space forms of the same words give one id. So the
        // second save is refused, and countTypeTwo stays at 1.
        assertEquals("该名言名句已经存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.et_author_name));
        assertEquals(1L, new QuoteDao(context).countTypeTwo());

        // Leaving the field checks it too.
        EditText content = screen.findViewById(R.id.et_content);
        // Focus has to be in the content field first, so that moving it to the translation field
        // counts as leaving it.
        content.requestFocus();
        type(screen, R.id.et_content, "Stay hungry, stay foolish");
        screen.findViewById(R.id.et_content_translate).requestFocus();
        // The check made on leaving the field does not finish within the focus change. The test
        // waits until the field is emptied before looking for the toast.
        waitFor(() -> content.getText().length() == 0);
        assertTrue(ShadowToast.showedToast("该名言名句已经存在 请重新输入"));
    }

    @Test
    public void typedLinkOpensFromTheDetailPageAsALoadableAddress() {
        ActivityNewQuote screen = Robolectric.buildActivity(ActivityNewQuote.class).setup().get();
        type(screen, R.id.et_content, "Knowledge is power");
        type(screen, R.id.et_content_description, "From Meditationes Sacrae.");
        // The address mixes a non-ASCII character, a space inside the query and a %41 escape that
        // is already encoded.
        type(screen, R.id.et_content_description_url, "https://example.org/词/b?p=1&q=two words&r=%41");
        pause();
        screen.findViewById(R.id.tv_save).performClick();

        ActivityQuoteDetail detail = QuoteScreens.open(ActivityQuoteDetail.class, "quoteId", DeviceUtils.md5Upper("Knowledge is power"));
        // Tapping the description entry on the saved quote's detail page starts the web view with
        // the saved link.
        QuoteScreens.tap(QuoteScreens.icon(detail, R.id.ll_content_description));
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        // Only characters not allowed in a URL are escaped. The non-ASCII character becomes its
        // UTF-8 percent bytes, the space becomes %20, and %41 is kept rather than escaped a second
        // time.
        assertEquals("https://example.org/%E8%AF%8D/b?p=1&q=two%20words&r=%41", page.getStringExtra("url"));
    }

    /** Picks the date in the date picker the tap opened. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Expects the tap just made to have opened a DatePickerDialog as the latest dialog. The
        // month is zero-based, as in DatePicker.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's listener write the date into the field before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tidierProfileAndDatesFromTheirPickers() {
        ActivityNewQuote screen = Robolectric.buildActivity(ActivityNewQuote.class).setup().get();
        screen.findViewById(R.id.iv_date_translator).performClick();
        pickDate(2019, 0, 2);
        screen.findViewById(R.id.iv_date_managed).performClick();
        pickDate(2020, 11, 31);
        // The zero-based months 0 and 11 are shown as 01 and 12, in year.month.day form with
        // two-digit month and day.
        assertEquals("2019.01.02", text(screen, R.id.et_date_translate));
        assertEquals("2020.12.31", text(screen, R.id.et_date_managed));

        screen.findViewById(R.id.iv_manager).performClick();
        // The manager screen is filled and saved inside the pick callback. The test waits for it
        // to finish before returning to the quote screen, which then shows the name.
        pick(screen, ActivityManagerInfo.class, 4, s -> {
            ((EditText) s.findViewById(R.id.et_name)).setText("Han Meimei");
            pause();
            s.findViewById(R.id.tv_save).performClick();
            waitFor(s::isFinishing);
        });
        assertEquals("Han Meimei", text(screen, R.id.et_manager_name));

        type(screen, R.id.et_content, "Well begun is half done");
        pause();
        screen.findViewById(R.id.tv_save).performClick();
        Quote quote = new QuoteDao(context).findByQuoteId(DeviceUtils.md5Upper("Well begun is half done"));
        // The tidier author id is the device UUID, not a picked row. With no author picked, the
        // content author id stays null.
        assertEquals(DeviceUtils.getDeviceUuid(), quote.getTiderAuthorId());
        assertEquals("Han Meimei", quote.getTidier());
        assertNull(quote.getContentAuthorId());
        assertEquals("2019.01.02", quote.getContentTranslateDate());
        assertEquals("2020.12.31", quote.getTidyDate());
    }
}
