/*
 * Exercises the author and translator list screens and their creation forms against the local
 * database. Lists fill off the main thread, so entries, row and waitFor poll until the expected
 * rows appear. pause keeps taps far enough apart for the app's double-tap guard. A picker returns
 * its choice as an "authorId" extra in its result intent. A form started from a list's save menu
 * item checks its fields, saves the record and finishes with the new id, and the list behind it
 * then refreshes without being rebuilt.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.ActivityNewQuoteTest.author;
import static com.talretra.everydayenglish.activity.ContentScreens.entries;
import static com.talretra.everydayenglish.activity.ContentScreens.pause;
import static com.talretra.everydayenglish.activity.ContentScreens.pick;
import static com.talretra.everydayenglish.activity.ContentScreens.row;
import static com.talretra.everydayenglish.activity.ContentScreens.searchDuringPageLoad;
import static com.talretra.everydayenglish.activity.ContentScreens.waitFor;
import static com.talretra.everydayenglish.activity.ContentScreens.waitForToast;
import static com.talretra.everydayenglish.activity.QuoteScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.NationalityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The author and translator pickers, their "new" forms and the broadcasts that refresh them. */
@RunWith(RobolectricTestRunner.class)
public class AuthorListsTest {
    /**
     * The application context, shared with the screens under test, so rows inserted here are the
     * ones the screens load.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets a form field's text directly, without focus or key events.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }


    @Test
    public void authorPickerSearchesAndReturnsTheAuthor() {
        new AuthorUtil(context).insertAuthor(author("A-TWAIN", "Mark Twain", "马克·吐温", 1));
        new AuthorUtil(context).insertAuthor(author("A-WILDE", "Oscar Wilde", "王尔德", 1));
        ActivityAuthor screen = Robolectric.buildActivity(ActivityAuthor.class).setup().get();
        waitFor(() -> entries(screen) == 2);
        // The lowercase keyword still matches a capitalised name, so the search ignores case.
        type(screen, R.id.et_key, "wilde");
        waitFor(() -> entries(screen) == 1);
        // Tapping a row sets the screen's result to that author's id.
        row(screen, "Oscar Wilde").performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("A-WILDE", result.getStringExtra("authorId"));
    }

    @Test
    public void authorSearchTypedWhileTheNextPageLoadsRunsWhenItEnds() {
        // Seeds 46 authors, so the list needs more than one page and a later page is loading when
        // the search runs.
        for (int i = 1; i <= 45; i++) {
            new AuthorUtil(context).insertAuthor(author(String.format("A-%02d", i), String.format("Author %02d", i), "作者", 1));
        }
        new AuthorUtil(context).insertAuthor(author("A-WILDE", "Oscar Wilde", "王尔德", 1));
        ActivityAuthor screen = Robolectric.buildActivity(ActivityAuthor.class).setup().get();
        // Waits until at least the first page has arrived, then settles pending work before typing
        // the search.
        waitFor(() -> entries(screen) >= 20);
        settle();
        searchDuringPageLoad(screen, "wilde");
        settle();
        // Exactly one entry remains, so the search results replace the page that was loading
        // instead of having that page's rows appended after them.
        assertEquals(1, entries(screen));
        assertNotNull(row(screen, "Oscar Wilde"));
    }

    @Test
    public void newAuthorFromTheMenuIsCheckedSavedAndListed() {
        // Only a nationality is stored, so the author list starts empty and the picker has one
        // country to offer.
        Nationality france = new Nationality();
        france.setNationalityId("N-FR");
        france.setName("France");
        france.setNameTranslate("法国");
        france.setType(1);
        new NationalityUtil(context).insertNationality(france);
        ActivityAuthor list = Robolectric.buildActivity(ActivityAuthor.class).setup().get();
        waitFor(() -> entries(list) == 0);

        // Pauses like this one precede the menu tap and each save tap, keeping taps at least 500
        // ms apart.
        pause();
        shadowOf(list).clickMenuItem(R.id.action_save);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityAuthorNew.class.getName(), started.getComponent().getClassName());
        ActivityAuthorNew form = Robolectric.buildActivity(ActivityAuthorNew.class, started).setup().get();
        pause();
        // Saving an empty form reports the missing name first; the Chinese name is checked only
        // once a name is present.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("作者姓名不能为空", ShadowToast.getTextOfLatestToast());
        // The name holds two inner spaces. The stored id is the uppercase MD5 of exactly this
        // text.
        type(form, R.id.et_name, "Victor  Hugo");
        pause();
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("作者中文姓名不能为空", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_name_cn, "维克多·雨果");
        form.findViewById(R.id.iv_birth).performClick();
        // The month argument 1 shows as "02" in the field, so the picker's months count from zero.
        ActivityNewQuoteTest.pickDate(1802, 1, 26);
        assertEquals("1802-02-26", ((EditText) form.findViewById(R.id.et_birth)).getText().toString());
        pause();
        form.findViewById(R.id.iv_nationality).performClick();
        // Opens the nationality picker with request code 1. The field then shows the name followed
        // by the translated name in brackets.
        pick(form, ActivityNationality.class, 1, s -> row(s, "France").performClick());
        assertEquals("France (法国)", ((EditText) form.findViewById(R.id.et_nationality)).getText().toString());
        pause();
        form.findViewById(R.id.tv_save).performClick();
        waitForToast("新增作者信息成功");
        waitFor(form::isFinishing);
        String id = DeviceUtils.md5Upper("Victor  Hugo");
        assertEquals(id, shadowOf(form).getResultIntent().getStringExtra("authorId"));
        Author saved = new AuthorUtil(context).getAuthorById(id);
        // Type 2 marks a user-added record. authorType 1 separates this author from the translator
        // form's records, which get 2 below.
        assertEquals(Integer.valueOf(2), saved.getType());
        assertEquals(Integer.valueOf(1), saved.getAuthorType());
        assertEquals("N-FR", saved.getNationalityId());
        // The author keeps the translated country name as text alongside the nationality id.
        assertEquals("法国", saved.getNationality());
        assertEquals("1802-02-26", saved.getBirthDate());
        // The list behind heard the broadcast and shows the new author.
        waitFor(() -> entries(list) == 1);
        assertNotNull(row(list, "Victor  Hugo"));

        // The form is built without an intent. A name that differs only in case and spacing is
        // still rejected as existing, though its MD5 would differ from the stored id.
        ActivityAuthorNew again = Robolectric.buildActivity(ActivityAuthorNew.class).setup().get();
        type(again, R.id.et_name, "victor hugo");
        type(again, R.id.et_name_cn, "雨果");
        pause();
        again.findViewById(R.id.tv_save).performClick();
        assertEquals("该作者已经存在 请重新输入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newTranslatorNeedsANameAndRefreshesThePicker() {
        ActivityTranslator list = Robolectric.buildActivity(ActivityTranslator.class).setup().get();
        pause();
        shadowOf(list).clickMenuItem(R.id.action_save);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityTranslatorNew.class.getName(), started.getComponent().getClassName());
        ActivityTranslatorNew form = Robolectric.buildActivity(ActivityTranslatorNew.class, started).setup().get();
        pause();
        // The translator form needs only a name; the title field is optional and is stored as the
        // professional title.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("翻译人姓名不能为空", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_name, "Li Lei");
        type(form, R.id.et_job, "译者");
        pause();
        form.findViewById(R.id.tv_save).performClick();
        waitForToast("新增翻译人信息成功");
        waitFor(form::isFinishing);
        String id = shadowOf(form).getResultIntent().getStringExtra("authorId");
        // The translator id is not derived from the name. Only its length, 36 characters, is
        // checked.
        assertTrue(id.length() == 36);
        Author saved = new AuthorUtil(context).getAuthorById(id);
        assertEquals(Integer.valueOf(2), saved.getAuthorType());
        assertEquals("译者", saved.getProfessionalTitle());
        // The picker refreshes on its own, and tapping the new row returns the same id.
        waitFor(() -> entries(list) == 1);
        row(list, "Li Lei").performClick();
        assertEquals(id, shadowOf(list).getResultIntent().getStringExtra("authorId"));
    }
}
