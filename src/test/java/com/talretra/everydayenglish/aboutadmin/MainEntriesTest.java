/*
 * Checks where the main screen leads against a fresh stub server: the drawer's about and admin
 * rows, and the share dialog. The dialog is reached from the quote's share icon by click and by
 * long press, and from the app-link row. Each tap first waits past the app's 500 ms double-tap
 * guard. No share app is installed, so every share target answers with a not-installed toast, and
 * that toast is what the tests look for.
 */
package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityAboutMe;
import com.talretra.everydayenglish.activity.ActivityMain;
import com.talretra.everydayenglish.admin.ActivityManagerAdmin;
import com.talretra.everydayenglish.view.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Where the main screen offers these jobs: the drawer's about, admin and app-link rows, the quote's share. */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    private static ActivityMain openMain() throws Exception {
        // Builds the main screen, then runs the looper once so that work posted at start has run.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        StandIn.waitFor(() -> true);
        return main;
    }

    /**
     * Pauses past the double-tap guard before clicking, since taps in these tests follow each
     * other closely.
     */
    private static void tap(ActivityMain main, int id) throws Exception {
        StandIn.pauseForTap();
        main.findViewById(id).performClick();
    }

    @Test
    public void aboutRowOpensTheAboutScreen() throws Exception {
        ActivityMain main = openMain();
        tap(main, R.id.rlAbout);
        assertEquals(ActivityAboutMe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheAdminSeesTheAdminRowWhichOpensTheAdminMenu() throws Exception {
        StandIn.register("reader01", "secret1");
        // A reader's main screen hides the admin row; after the admin logs in, a new main screen
        // shows it.
        assertEquals(View.GONE, openMain().findViewById(R.id.rlAdmin).getVisibility());

        assertTrue(StandIn.login("admin", "admin123"));
        ActivityMain main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAdmin).getVisibility());
        tap(main, R.id.rlAdmin);
        assertEquals(ActivityManagerAdmin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theQuoteItsScreenshotAndTheAppLinkOpenTheShareDialog() throws Exception {
        ActivityMain main = openMain();
        tap(main, R.id.iv_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        dialog.findViewById(R.id.tv_share_to_wx_moments).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端"));

        // The long press must be handled, and the same dialog instance shows again, so one dialog
        // is reused rather than built anew.
        assertTrue(main.findViewById(R.id.iv_share).performLongClick());
        assertTrue(dialog.isShowing());
        // Toasts are cleared so the check below sees only the toast from the next target.
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_share_to_qzone).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装QQ客户端"));

        // The app-link row reopens that same dialog instance as well.
        tap(main, R.id.rlShare);
        assertTrue(dialog.isShowing());
        ShadowToast.reset();
        dialog.findViewById(R.id.tv_share_to_wb).performClick();
        // The app link's picture is fetched first; without it the share goes on with no thumbnail.
        StandIn.waitFor(() -> ShadowToast.showedToast("您还未安装微博客户端"));
    }
}
