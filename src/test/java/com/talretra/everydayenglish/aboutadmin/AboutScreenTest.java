package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityAD;
import com.talretra.everydayenglish.activity.ActivityAboutMe;
import com.talretra.everydayenglish.activity.ActivityCopyright;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.entity.Feedback;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.AppAdminConnector;
import com.talretra.everydayenglish.util.ScoresApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Feedback and the about screen with its privacy, rate, WeChat and hidden ad pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {
    private StubServer server;
    private ActivityAboutMe about;

    @Before
    public void setUp() throws Exception {
        // StandIn.start sets the server.url property before the screen is built, so the screen's
        // requests reach this server.
        server = StandIn.start();
        // setup() runs create, start and resume, so the labels are filled before any test reads
        // them.
        about = Robolectric.buildActivity(ActivityAboutMe.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears server.url and stops the server, so the next test starts on a fresh seed.
        StandIn.stop(server);
    }

    @Test
    public void showsVersionAndCopyrightOfThisYear() {
        String version = ((TextView) about.findViewById(R.id.tv_version)).getText().toString();
        // Only the prefix is checked, so the test holds for any version name.
        assertTrue(version, version.startsWith("版本 v"));
        String copyright = ((TextView) about.findViewById(R.id.tv_copyright)).getText().toString();
        // Any range ending in "-" and the current year passes; the start year is not checked.
        assertTrue(copyright, copyright.contains("-" + Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Test
    public void rateOpensTheStorePageInTheBrowserWithoutAMarket() {
        // With no market app present, the click's ACTION_VIEW carries the web address of the app's
        // store listing.
        about.findViewById(R.id.tv_support).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.talretra.everydayenglish",
                intent.getDataString());
    }

    @Test
    public void wechatNameOpensTheCodeDialog() throws Exception {
        TextView content = about.findViewById(R.id.tv_content);
        // Spans are found by type, not position, and the text must hold exactly one clickable
        // span.
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Waits past the app's 500 ms double-tap guard so the click is not dropped.
        StandIn.pauseForTap();
        // onClick is called on the span directly with the text view, as a tap on the span would
        // do.
        spans[0].onClick(content);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActivityAboutMe.WechatCodeDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyPageShowsItsTextAndDoesNotReopenTheAdPage() {
        about.findViewById(R.id.help_support_private).performClick();
        // The privacy row starts its page for a result, so it is read from the for-result queue
        // and not from getNextStartedActivity.
        ShadowActivity.IntentForResult started = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(ActivityCopyright.class.getName(), started.intent.getComponent().getClassName());
        // The page is built from the captured intent, so any extras the about screen set reach it.
        ActivityCopyright page = Robolectric.buildActivity(ActivityCopyright.class, started.intent).setup().get();
        TextView text = page.findViewById(R.id.tv_content);
        assertEquals(page.getString(R.string.copyright_text), text.getText().toString());
        // Finishing without setResult leaves RESULT_CANCELED, which is then handed back to the
        // about screen.
        page.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        shadowOf(about).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        // 3 s is longer than the 2 s reopen delay of the OK case, so an empty queue shows that a
        // cancel starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(about).getNextStartedActivityForResult());
    }

    @Test
    public void longPressOpensTheAdPageWhoseOkAnswerReopensItTwoSecondsLater() {
        // A long press, not a click, on this view starts the ad page with request code 1.
        about.findViewById(R.id.tv_support_1).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(ActivityAD.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // Ads are on (AdManager's date check at the app's start): the page shows them and answers OK.
        assertTrue(AdManager.isAdEnabled());
        ActivityAD page = Robolectric.buildActivity(ActivityAD.class, started.intent).setup().get();
        // With ads on, finishing the page at once leaves RESULT_OK as its result.
        page.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(about).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
        // After 1900 ms nothing has started yet. 200 ms more, 2100 ms in all, passes the
        // two-second delay, and the ad page is started again with the same request code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(about).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult again = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(ActivityAD.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(1, again.requestCode);
    }

    @Test
    public void feedbackNeedsAContactThenReachesTheServer() throws Exception {
        about.findViewById(R.id.help_feedback).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActivityAboutMe.FeedbackDialog);
        ((EditText) dialog.findViewById(R.id.idea)).setText("more quotes");
        StandIn.pauseForTap();
        // Only the idea is filled, so the submit is refused with a toast and the dialog stays
        // open.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.contact)).setText("me@example.com");
        ((EditText) dialog.findViewById(R.id.nickname)).setText("reader");
        // A second pause is needed because the last tap was under 500 ms ago.
        StandIn.pauseForTap();
        dialog.findViewById(R.id.tv_positive).performClick();
        assertFalse(dialog.isShowing());
        // The request runs in the background; waitFor runs the looper until the thank-you toast
        // appears.
        StandIn.waitFor(() -> "感谢您的宝贵意见/建议,我们会尽快处理.".equals(ShadowToast.getTextOfLatestToast()));

        // The stored feedback is read through the admin API, after logging in as the seed's admin
        // to get a token.
        HttpResult login = new ScoresApi().login("admin", "0192023a7bbd73250516f069df18b500");
        String token = login.deSerialize(login.data, UserApp.class).getToken();
        HttpResult result = new AppAdminConnector().getFeedbackList(token, null, 1, 20);
        List<Feedback> list = result.deSerialize(result.list, Feedback.class);
        // The seed is fresh for each test, so this submission must be the only entry.
        assertEquals(1, list.size());
        // the contact as the connection, "idea(nickname)" as the suggestion
        assertEquals("me@example.com", list.get(0).getConnection());
        assertEquals("more quotes(reader)", list.get(0).getSuggest());
        // The device info is only checked to be present, not for its content.
        assertNotNull(list.get(0).getPhoneInfo());
    }
}
