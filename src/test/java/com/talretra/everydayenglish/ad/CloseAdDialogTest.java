/*
 * Runs the close-ad dialog against a StubServer started for each test, with the payment outcome
 * set through PayTask.setNextResult. Each test opens the dialog on a BaseActivity with ads
 * switched on and presses the pay button. It then checks the server's order lists through the
 * admin login, AdManager's flags and the order saved in the activity's preferences. Because those
 * flags are static, tearDown resets them by reflection, along with the server and the server.url
 * property. The local waitFor polls a condition while advancing the main looper, since ordering
 * and payment finish asynchronously.
 */
package com.talretra.everydayenglish.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.OrderApi;
import com.talretra.everydayenglish.util.ScoresApi;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The drawer's close-ad dialog orders an ad-free period on the stand-in server and pays with the Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloseAdDialogTest {
    private StubServer server;
    /**
     * Built fresh for each test; its preferences hold the saved close-ad order.
     */
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The app start's local date check turns ads on, so the drawer offers the close-ad row.
        AdManager.checkAdByLocalTime(System.currentTimeMillis(), true);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("server.url");
        server.stop();
        // AdManager's switches live for the process; put them back for the next test.
        for (String name : new String[]{"adEnabled", "paid"}) {
            // The fields are static, so setBoolean takes null as its target.
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    @Test
    public void anOrderPaidNowhereStaysUnpaidAndAdsStayOn() throws Exception {
        // No next result is set for PayTask in this test, and the payment does not succeed.
        Dialog dialog = openAndPay();
        // A toast marks that the failed attempt has finished.
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        // The order was still created on the server, unpaid (list 0), and none is paid (list 1).
        assertEquals(1, orders(0).length());
        assertEquals(0, orders(1).length());
        assertFalse(AdManager.isPaid());
        assertTrue(AdManager.isAdEnabled());
        assertNull(AppPreferences.closeADOrder.getPreference(activity.getAppPreferences()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_positive).getVisibility());
    }

    @Test
    public void aPaymentTheServerConfirmsTurnsAdsOffAndTheDialogThenShowsTheOrder() throws Exception {
        // Only this call makes the payment stand-in answer with the success the (blanked) check reads.
        PayTask.setNextResult(Collections.singletonMap("", ""));
        Dialog dialog = openAndPay();
        // The order must exist on the server before it can be marked paid there.
        waitFor(() -> orders(0).length() == 1);
        server.markPaid(orders(0).getJSONObject(0).getString("orderId"));
        // After the server marks the order paid, the client is expected to see it:
        // AdManager.isPaid and then the hidden pay button are awaited.
        waitFor(AdManager::isPaid);
        waitFor(() -> dialog.findViewById(R.id.tv_positive).getVisibility() == View.GONE);

        assertFalse(AdManager.isAdEnabled());
        PayOrder saved = AppPreferences.closeADOrder.getPreference(activity.getAppPreferences());
        assertTrue(saved.isPayed());
        // The saved order is the paid one, with amount 0.68, and the day row is hidden.
        assertEquals("0.68", saved.getAmount());
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_day).getVisibility());

        dialog.dismiss();
        // A new dialog built with the saved order already starts in its paid state, with no day
        // row and no pay button.
        new CloseAdDialog(activity).show();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, again.findViewById(R.id.rl_day).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.tv_positive).getVisibility());
    }

    @Test
    public void theOrderCarriesTheDeviceReportToItsLastField() throws Exception {
        openAndPay();
        // The device report travels inside the order, and only its ending is checked.
        waitFor(() -> orders(0).length() == 1);
        // READ_PHONE_STATE is not granted here: the report leaves out the protected fields only.
        assertTrue(orders(0).getJSONObject(0).getString("phoneInfo").endsWith(",Roaming:N"));
    }

    @Test
    public void aPaidOrderStoredWithoutItsCreateTimeStillShows() {
        // Parsed from JSON with no createTime; after saving, its deadline reads -1.
        PayOrder order = new PayOrder.Map().parseValue("{\"orderId\":\"o-1\",\"subject\":\"s\",\"amount\":\"0.68\",\"status\":1}");
        AdManager.savePayOrder(activity.getAppPreferences(), order);
        assertEquals(Long.valueOf(-1), order.getDeadline());

        new CloseAdDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The status 1 order still hides the pay button despite the missing time.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_positive).getVisibility());
    }

    private Dialog openAndPay() {
        new CloseAdDialog(activity).show();
        // idle() runs what the dialog posted while showing, before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The day row is visible before paying; the paid cases check that it is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_day).getVisibility());
        dialog.findViewById(R.id.tv_positive).performClick();
        return dialog;
    }

    /** The ad-free orders on the server, unpaid (0) or paid (1), as the seeded admin sees them. */
    private JSONArray orders(int payed) throws Exception {
        HttpResult login = new ScoresApi().login("admin", UtilMD5.MD5("admin123"));
        UserApp admin = login.deSerialize(login.data, UserApp.class);
        // Page 1 with up to 20 orders, filtered by the payed flag; each test here creates at most
        // one order.
        return new OrderApi().getOrderList(admin.getToken(), null, 1, 20, payed).list;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // After ten seconds the assertion fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each wait, so one that is already true returns at once;
        // each pass advances the main looper 100 ms and sleeps 20 ms of real time for background
        // threads.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
