/*
 * Checks the author and nationality detail pages against one seeded nationality and one author
 * linked to it, and sends error reports to a local StubServer. Each test starts the server on a
 * free port and points the app at it through the server.url system property. After each test the
 * property is cleared and the server stopped, so every test gets its own server. Pages open
 * through open with an "id" extra. Taps on link icons are read back as the intents the page
 * starts.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.QuoteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.entity.Feedback;
import com.talretra.everydayenglish.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorNationalityDetailTest {

    private StubServer server;

    @Before
    public void seed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through port().
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        Nationality usa = new Nationality();
        usa.setNationalityId("usa");
        usa.setName("United States of America");
        usa.setShortName("USA");
        usa.setNameTranslate("美利坚合众国");
        usa.setCapital("Washington, D.C.");
        usa.setDescription("A federal republic in North America.");
        usa.setDescriptionUrl("https://example.org/usa");
        usa.setType(1);
        insert(usa);
        // The author links to the nationality by its id, and its birth and death years are shown
        // as a range.
        Author twain = author("twain", 1, "Mark Twain", "马克·吐温");
        twain.setBirthDate("1835");
        twain.setDeadDate("1910");
        twain.setNationalityId("usa");
        twain.setIntro("American writer and humorist.");
        twain.setIntroUrl("https://example.org/twain");
        insert(twain);
    }

    @After
    public void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    /**
     * Reads the text view at a given child index of a section. The index differs by page: 1 on the
     * author page, 0 on the nationality page.
     */
    private static String section(Activity screen, int sectionId, int textChild) {
        return ((TextView) ((ViewGroup) screen.findViewById(sectionId)).getChildAt(textChild)).getText().toString();
    }

    /**
     * Taps the link and returns the intent of the activity it started, or null if none was
     * started.
     */
    private static Intent openedBy(Activity screen, View link) {
        tap(link);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void authorPageShowsTheAuthorAndLinksToTheNationalityAndIntroPages() {
        ActivityAuthorDetail author = open(ActivityAuthorDetail.class, "id", "twain");

        assertTrue(section(author, R.id.ll_name, 1).contains("马克·吐温"));
        // The name section shows the Chinese name and the years joined as "1835 - 1910".
        assertTrue(section(author, R.id.ll_name, 1).contains("1835 - 1910"));
        // The nationality is looked up through its id and shown as its name with the short name in
        // brackets.
        assertTrue(section(author, R.id.ll_nationality, 1).contains("United States of America (USA)"));
        // No note was seeded, so the note section is hidden.
        assertEquals(View.GONE, author.findViewById(R.id.ll_note).getVisibility());

        Intent nationality = openedBy(author, icon(author, R.id.ll_nationality));
        assertEquals(ActivityNationalityDetail.class.getName(), nationality.getComponent().getClassName());
        assertEquals("usa", nationality.getStringExtra("id"));
        Intent intro = openedBy(author, icon(author, R.id.ll_intro));
        assertEquals(ActivityWebView.class.getName(), intro.getComponent().getClassName());
        assertEquals("https://example.org/twain", intro.getStringExtra("url"));

        ActivityNationalityDetail country = open(ActivityNationalityDetail.class, "id", "usa");
        assertTrue(section(country, R.id.ll_name, 0).contains("Washington, D.C."));
        assertTrue(section(country, R.id.ll_intro, 0).contains("A federal republic"));
        assertEquals("https://example.org/usa",
                openedBy(country, icon(country, R.id.ll_intro)).getStringExtra("url"));

        // The share menu item is handled and opens a ShareDialog that is already showing.
        assertTrue(shadowOf(author).clickMenuItem(R.id.action_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownAuthorOrNationalityClosesThePage() {
        // An unknown id shows a toast and finishes the page during setup.
        ActivityAuthorDetail author = open(ActivityAuthorDetail.class, "id", "nobody");
        assertTrue(ShadowToast.showedToast("信息不存在 请重试"));
        assertTrue(author.isFinishing());
        ActivityNationalityDetail country = open(ActivityNationalityDetail.class, "id", "atlantis");
        assertTrue(country.isFinishing());
    }

    /**
     * Opens the report dialog, types the text and confirms.
     */
    private static void report(Activity screen, String text) {
        tap(screen.findViewById(R.id.tv_report));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(text);
        tap(dialog.findViewById(R.id.tv_positive));
    }

    @Test
    public void errorsReportedOnTheAuthorAndNationalityPagesReachTheServer() throws Exception {
        report(open(ActivityAuthorDetail.class, "id", "twain"), "Wrong year of death.");
        report(open(ActivityNationalityDetail.class, "id", "usa"), "The capital is misspelt.");

        assertTrue(ShadowToast.showedToast("反馈成功 我们将会尽快审查"));
        // Feedback comes back newest first, so the nationality report, sent second, is at index 0.
        List<Feedback> seen = feedbackSeenByAdmin();
        assertEquals(2, seen.size());
        // The author report carries the id label in the suggest field and the typed text in the
        // phone info field. The nationality report carries a category label in the connection
        // field.
        assertEquals("作者ID: twain", seen.get(1).getSuggest());
        assertEquals("Wrong year of death.", seen.get(1).getPhoneInfo());
        assertEquals("国家错误反馈", seen.get(0).getConnection());
        assertEquals("国家ID: usa", seen.get(0).getSuggest());
    }
}
