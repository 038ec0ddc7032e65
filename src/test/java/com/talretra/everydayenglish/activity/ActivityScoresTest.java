/*
 * Tests the points screen through the account test base. It covers the balance after a
 * registration with the recommend reward, the placeholder when logged out, and which entries need
 * a login and which open directly. It also checks the rows of the points history. Entries that
 * need a login open the login screen first: a cancelled login opens nothing, and an OK result
 * opens the entry's own screen.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talretra.everydayenglish.R;

import org.junit.Test;

import java.util.List;

/** The points screen with its entries, and the points history. */
public class ActivityScoresTest extends AccountTestBase {

    @Test
    public void balanceIsSignedPlusPresentedPoints() {
        // This registration leaves the account with 50 points, which the balance line shows with
        // its unit.
        registerWithRecommendReward("reader01", "secret1");
        ActivityScores scores = start(ActivityScores.class);
        await("the balance", () -> text(scores, R.id.tv_scores).equals("50 积分"));
    }

    @Test
    public void withoutLoginTheBalanceIsNotAskedFor() {
        ActivityScores scores = start(ActivityScores.class);
        // With nobody logged in, the test waits half a second and then checks that the placeholder
        // is still shown and nothing was started.
        long end = System.currentTimeMillis() + 500;
        await("half a second", () -> System.currentTimeMillis() > end);
        assertEquals("-- 积分", text(scores, R.id.tv_scores));
        assertNull(shadowOf(scores).getNextStartedActivity());
    }

    @Test
    public void accountRecordAndOrderEntriesNeedLoginThenOpen() {
        ActivityScores scores = start(ActivityScores.class);
        for (int entry : new int[]{R.id.ll_info, R.id.ll_record, R.id.ll_order}) {
            click(scores, entry);
            // When logged out, each of these three entries opens the login screen.
            Intent login = loginOpenedBy(scores);
            // backing out of the login screen opens nothing
            shadowOf(scores).receiveResult(login, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(scores).getNextStartedActivity());
        }

        click(scores, R.id.ll_record);
        Intent login = loginOpenedBy(scores);
        assertTrue(logIn(start(ActivityLogin.class, login), ADMIN, ADMIN_PASSWORD));
        // After the OK result, the entry that asked for the login opens at once, and the balance
        // loads for the admin, who has 0 points.
        shadowOf(scores).receiveResult(login, Activity.RESULT_OK, null);
        next(scores, ActivityScoresRecord.class);
        await("the balance", () -> text(scores, R.id.tv_scores).equals("0 积分"));

        // Once logged in, the other two entries open their screens directly.
        click(scores, R.id.ll_info);
        next(scores, ActivityAccount.class);
        click(scores, R.id.ll_order);
        next(scores, ActivityScoresOrder.class);
    }

    @Test
    public void exchangeDescriptionAndLevelOpenWithoutLogin() {
        ActivityScores scores = start(ActivityScores.class);
        click(scores, R.id.ll_exchange);
        next(scores, ActivityScoresExchange.class);
        click(scores, R.id.ll_desc);
        ActivityScoresDesc desc = next(scores, ActivityScoresDesc.class);
        assertNotNull(desc.findViewById(R.id.toolbar));
        // The title icon opens the level description.
        click(scores, R.id.ivTitle);
        next(scores, ActivityLevelDesc.class);
    }

    @Test
    public void historyShowsTheTotalAndEachChange() {
        registerWithRecommendReward("reader01", "secret1");
        ActivityScores scores = start(ActivityScores.class);
        click(scores, R.id.ll_record);
        ActivityScoresRecord record = next(scores, ActivityScoresRecord.class);
        // History rows load after the screen opens, so the test waits for the +50 change row; a
        // separate row shows the 50-point total.
        await("the records", () -> rowWith(rows(record), "+50 积分") != null);
        List<View> rows = rows(record);
        assertNotNull(rowWith(rows, "50积分"));
        View reward = rowWith(rows, "+50 积分");
        assertEquals("推荐reader01f", ((TextView) reward.findViewById(R.id.tv_type)).getText().toString());
        // Only the shape of the date is checked, yyyy-MM-dd HH:mm:ss, because its value is the
        // time of the registration.
        assertTrue(((TextView) reward.findViewById(R.id.tv_date)).getText().toString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }
}
