/*
 * Drives the daily sign-in from the star in the main screen's drawer. Tapping it while logged out
 * opens the login screen. After the login's OK result, the sign-in runs without a second tap and
 * offers a 10-point reward dialog, which can be claimed once. A second tap the same day only shows
 * the already-claimed toast, and the points screen then shows a balance of 10.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.util.DeviceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily sign-in from the drawer star of the main screen. */
public class ActivityMainSignInTest extends AccountTestBase {

    @Test
    public void signInNeedsLoginGivesTheRewardOnceADay() {
        ActivityMain main = start(ActivityMain.class);
        click(main, R.id.ivSign);
        Intent login = loginOpenedBy(main);
        assertTrue(logIn(start(ActivityLogin.class, login), ADMIN, ADMIN_PASSWORD));
        // Passes the login's OK result back to the main screen by hand. That result is what starts
        // the sign-in that the next step waits for.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);

        // after the login the sign-in runs by itself and offers today's reward
        await("the reward dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("10", ((TextView) reward.findViewById(R.id.tv_scores)).getText().toString());
        click(reward.findViewById(R.id.tv_positive));
        awaitToast("恭喜你 领取成功");
        assertFalse(reward.isShowing());
        // The flag under the sign key is set by the claim. The second tap below is answered with a
        // toast instead of a new dialog.
        assertTrue(prefs().getBoolean(DeviceUtils.getSignScoresKey(), false));

        // the second try the same day
        click(main, R.id.ivSign);
        awaitToast("今天已领取 明天再来吧");

        ActivityScores scores = start(ActivityScores.class);
        await("the balance", () -> text(scores, R.id.tv_scores).equals("10 积分"));
    }
}
