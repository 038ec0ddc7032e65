/*
 * Tests the share dialog opened from the link viewer's share menu item, against a fresh stub
 * server. Opening the dialog saves a screenshot whose path is kept in preferences. Each target
 * then reports that its app is missing, and the file is removed when the screen resumes. When the
 * user is logged in, each share earns scores through the server, counted in preferences and capped
 * at 20 a day, and an unknown token is renewed by logging in again. Cancel earns nothing and shows
 * no toast.
 */
package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityWebView;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.ScoresApp;
import com.talretra.everydayenglish.util.ScoresApi;
import com.talretra.everydayenglish.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** The share dialog from the link viewer's menu, its targets and the share reward. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StubServer server;
    /**
     * Kept so a test can pause and resume the same screen instance.
     */
    private ActivityController<ActivityWebView> controller;
    private ActivityWebView page;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    private void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class);
        // The url extra is the page the viewer shows; its host is not the stub server.
        intent.putExtra("url", "https://server.example/product/book");
        controller = Robolectric.buildActivity(ActivityWebView.class, intent).setup();
        page = controller.get();
    }

    private Dialog share() {
        // Each call opens a new dialog through the menu and checks that it is the share dialog and
        // is showing.
        shadowOf(page).clickMenuItem(R.id.action_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void screenshotGoesToEachTargetWhichSaysItIsNotInstalledAndAsksToLogIn() throws Exception {
        openPage();
        Dialog dialog = share();
        // The screenshot is written when the dialog opens, before any target is picked.
        String path = AppPreferences.shareImageCachePath.getPreference(prefs);
        assertNotNull(path);
        assertTrue(new File(path).exists());

        int[] targets = {R.id.tv_share_to_wx, R.id.tv_share_to_wx_moments, R.id.tv_share_to_wb,
                R.id.tv_share_to_qq, R.id.tv_share_to_qzone};
        String[] answers = {"您还未安装微信客户端", "您还未安装微信客户端", "您还未安装微博客户端",
                "您还未安装QQ客户端", "您还未安装QQ客户端"};
        // For each target the not-installed toast shows, the last toast asks the user to log in,
        // the dialog closes, and a fresh dialog is opened for the next target.
        for (int i = 0; i < targets.length; i++) {
            ShadowToast.reset();
            dialog.findViewById(targets[i]).performClick();
            assertTrue(answers[i], ShadowToast.showedToast(answers[i]));
            assertEquals("^_^ 登录后分享可以得积分哦!", ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            dialog = share();
        }
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Back on the screen, the last screenshot file is removed.
        path = AppPreferences.shareImageCachePath.getPreference(prefs);
        assertTrue(new File(path).exists());
        // A pause and resume deletes the file at the kept path.
        controller.pause().resume();
        assertFalse(new File(path).exists());
    }

    @Test
    public void aLoggedInShareEarnsScoresUpToTwentyADay() throws Exception {
        assertTrue(StandIn.login("admin", "admin123"));
        openPage();
        // Each of 20 shares must bring the reward toast and raise the local count by one.
        for (int i = 1; i <= 20; i++) {
            ShadowToast.reset();
            share().findViewById(R.id.tv_share_to_qq).performClick();
            StandIn.waitFor(() -> ShadowToast.showedToast("分享活跃积分已到账"));
            assertEquals(i, AppPreferences.getShareCount(prefs));
        }
        ShadowToast.reset();
        // A 21st share brings no reward and leaves the count at 20.
        share().findViewById(R.id.tv_share_to_qq).performClick();
        // Nothing is expected, so a real-time pause and one looper run give any reward answer time
        // to show up.
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertFalse(ShadowToast.showedToast("分享活跃积分已到账"));
        assertEquals(20, AppPreferences.getShareCount(prefs));

        String token = AppPreferences.loginUser.getPreference(prefs).getToken();
        HttpResult result = new ScoresApi().getUserScores(token);
        // 20 rewarded shares give 40 present scores, so each share earns 2.
        assertEquals(Integer.valueOf(40), result.deSerialize(result.data, ScoresApp.class).getScoresPresent());
    }

    @Test
    public void anUnknownTokenIsRenewedByLoggingInAgainAndTheShareStillCounts() throws Exception {
        assertTrue(StandIn.login("admin", "admin123"));
        String oldToken = AppPreferences.loginUser.getPreference(prefs).getToken();
        // A restarted server knows no token: it answers tokenInvalid, the app logs in again.
        StandIn.stop(server);
        // The new server has a fresh seed and port, and start points server.url at it.
        server = StandIn.start();
        openPage();
        share().findViewById(R.id.tv_share_to_wx).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast("分享活跃积分已到账"));
        assertEquals(1, AppPreferences.getShareCount(prefs));
        // The stored token changed, so a new login happened before the share was counted.
        assertNotEquals(oldToken, AppPreferences.loginUser.getPreference(prefs).getToken());
    }

    @Test
    public void cancelSharesNothingSoItNeitherAsksToLogInNorEarnsScores() throws Exception {
        openPage();
        ShadowToast.reset();
        Dialog dialog = share();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel while logged out shows no toast at all, not even the login hint.
        assertEquals(0, ShadowToast.shownToastCount());

        assertTrue(StandIn.login("admin", "admin123"));
        share().findViewById(R.id.btn_cancel).performClick();
        // The pause and one looper run give a reward, if one were sent, time to show before the
        // checks.
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertFalse(ShadowToast.showedToast("分享活跃积分已到账"));
        assertEquals(0, AppPreferences.getShareCount(prefs));
    }
}
