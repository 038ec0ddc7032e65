/*
 * Opens the quote detail screen on a quote seeded into the local tables and checks what it shows,
 * where its section icons lead, its share dialog, how it closes on an unknown id, and its error
 * report. A StubServer is started before each test and its address put in the server.url system
 * property; both are undone after the test. The report test reads the feedback back through the
 * admin login in QuoteScreens.feedbackSeenByAdmin. Screens are driven with open and tap from
 * QuoteScreens, which settle background work after each step.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.QuoteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Quote;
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
public class QuoteDetailTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the address is then built from server.port(), the port the server
        // reports it is using.
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no later test points at this server's address.
        System.clearProperty("server.url");
        server.stop();
    }

    /**
     * The author ids and types set here are what the detail screen passes on: twain with type 1
     * for the author link, li-lei with type 2 for the translator link.
     */
    private static Quote seedQuote() {
        insert(author("twain", 1, "Mark Twain", "马克·吐温"));
        insert(author("li-lei", 2, "Li Lei", "李雷"));
        Quote quote = quote("q-courage", "Courage is resistance to fear.", "勇气是对恐惧的抵抗。");
        quote.setContentAuthor("Mark Twain");
        quote.setContentAuthorId("twain");
        quote.setContentTranslateAuthor("Li Lei");
        quote.setContentTranslateAuthorId("li-lei");
        quote.setContentDescription("From Pudd'nhead Wilson.");
        quote.setContentCorrelationUrl("https://example.org/twain");
        return insert(quote);
    }

    @Test
    public void detailShowsTheQuoteAndLinksToItsAuthorTranslatorAndPage() {
        seedQuote();
        // open() settles the screen's background load, so the views below already show the quote.
        ActivityQuoteDetail detail = open(ActivityQuoteDetail.class, "quoteId", "q-courage");

        assertEquals(View.GONE, detail.findViewById(R.id.rl_loading).getVisibility());
        assertEquals("Courage is resistance to fear.", shown(detail.findViewById(R.id.tv_content)));
        assertEquals("勇气是对恐惧的抵抗。", ((TextView) detail.findViewById(R.id.tv_content_translate)).getText().toString());
        // The author section's first child holds the text, while icon() takes its last child, the
        // link.
        assertTrue(((TextView) ((android.view.ViewGroup) detail.findViewById(R.id.ll_content_author)).getChildAt(0))
                .getText().toString().contains("Mark Twain"));
        // The seeded quote sets no articulation or tidier fields, and both sections are expected
        // to stay hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_content_articulation).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_content_tidier).getVisibility());

        tap(icon(detail, R.id.ll_content_author));
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityAuthorDetail.class.getName(), author.getComponent().getClassName());
        assertEquals("twain", author.getStringExtra("id"));
        // The type extra matches the authorType seeded for twain: 1 here, and 2 for li-lei below.
        assertEquals(1, author.getIntExtra("type", 0));

        tap(icon(detail, R.id.ll_content_translator));
        Intent translator = shadowOf(detail).getNextStartedActivity();
        assertEquals("li-lei", translator.getStringExtra("id"));
        assertEquals(2, translator.getIntExtra("type", 0));

        tap(icon(detail, R.id.ll_content_description));
        // The description section's link opens the web view on the quote's correlation URL.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/twain", page.getStringExtra("url"));

        // clickMenuItem must report the item as handled, and the newest dialog must be the share
        // dialog and be showing.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_share));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingQuoteClosesTheScreen() {
        seedQuote();
        ActivityQuoteDetail detail = open(ActivityQuoteDetail.class, "quoteId", "no-such-quote");

        // An unknown id gives a failure toast and the screen finishes instead of showing empty
        // views.
        assertTrue(ShadowToast.showedToast("加载数据失败 名言不存在"));
        assertTrue(detail.isFinishing());
    }

    /**
     * tap waits 600 ms before each click and settles after it, so the dialog opened by the first
     * tap is the latest one when its field is filled.
     */
    private static void report(android.app.Activity screen, String text) {
        tap(screen.findViewById(R.id.tv_report));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(text);
        tap(dialog.findViewById(R.id.tv_positive));
    }

    @Test
    public void aReportedErrorReachesTheServerAndABlankOneIsDropped() throws Exception {
        seedQuote();
        ActivityQuoteDetail detail = open(ActivityQuoteDetail.class, "quoteId", "q-courage");

        // Whitespace-only text sends nothing, and the admin list stays empty.
        report(detail, "   ");
        assertEquals(0, feedbackSeenByAdmin().size());

        report(detail, "The translation misses a word.");
        assertTrue(ShadowToast.showedToast("反馈成功 我们将会尽快审查"));
        List<Feedback> seen = feedbackSeenByAdmin();
        assertEquals(1, seen.size());
        // On the server the record carries the title in connection, the quote id in suggest and
        // the user's text in phoneInfo.
        assertEquals("名言错误反馈", seen.get(0).getConnection());
        assertEquals("名言ID: q-courage", seen.get(0).getSuggest());
        assertEquals("The translation misses a word.", seen.get(0).getPhoneInfo());
    }
}
