/*
 * Tests the points shop through the account test base. It checks each product's state in the
 * exchange list, the login and points checks on an exchange, and the gift address form with the
 * order it creates. It also covers a form retried after the server restarts and the empty order
 * list. The notebook costs 10 points and has a stock of 1, so after one successful exchange the
 * next one fails on stock.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvoro.util.UtilMD5;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.ScoresProductApp;
import com.talretra.everydayenglish.util.ScoresApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Exchanging points for a gift, and the exchange orders. */
public class ActivityScoresExchangeTest extends AccountTestBase {

    /**
     * Opens the shop from the points screen and returns once the notebook row shows, taken as the
     * sign that the product list has loaded.
     */
    private static ActivityScoresExchange openExchange(ActivityScores scores) {
        click(scores, R.id.ll_exchange);
        ActivityScoresExchange exchange = next(scores, ActivityScoresExchange.class);
        await("the products", () -> rowWith(rows(exchange), "英语笔记本") != null);
        return exchange;
    }

    /**
     * Finds the product's row by its text first; a product missing from the list makes
     * findViewById run on null.
     */
    private static TextView button(ActivityScoresExchange exchange, String product) {
        return rowWith(rows(exchange), product).findViewById(R.id.tv_exchange);
    }

    @Test
    public void productsShowTheirStates() {
        ActivityScoresExchange exchange = openExchange(start(ActivityScores.class));
        List<View> rows = rows(exchange);
        View notebook = rowWith(rows, "英语笔记本");
        // An in-stock product has an enabled exchange button; the bag below shows the restock
        // label with its button disabled.
        assertEquals("积分兑换", ((TextView) notebook.findViewById(R.id.tv_exchange)).getText().toString());
        assertTrue(notebook.findViewById(R.id.tv_exchange).isEnabled());
        assertEquals("10 积分", ((TextView) notebook.findViewById(R.id.tv_scores)).getText().toString());
        assertEquals("库存: 1", ((TextView) notebook.findViewById(R.id.tv_storage)).getText().toString());
        assertEquals("80页蓝色A5", ((TextView) notebook.findViewById(R.id.tv_author)).getText().toString());
        View bag = rowWith(rows, "帆布袋");
        assertEquals("待补货", ((TextView) bag.findViewById(R.id.tv_exchange)).getText().toString());
        assertFalse(bag.findViewById(R.id.tv_exchange).isEnabled());
        assertNotNull(rowWith(rows, "英文原版小说"));

        // a row opens the product's detail page
        click(notebook);
        Intent web = shadowOf(exchange).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://server.example/product/notebook", web.getStringExtra("url"));
    }

    @Test
    public void exchangeNeedsLoginAndEnoughPoints() {
        ActivityScoresExchange exchange = openExchange(start(ActivityScores.class));
        click(button(exchange, "英语笔记本"));
        // Exchanging while logged out opens the login screen; after logging in, the same tap
        // reaches the points check.
        Intent login = loginOpenedBy(exchange);
        assertTrue(logIn(start(ActivityLogin.class, login), ADMIN, ADMIN_PASSWORD));
        click(button(exchange, "英语笔记本"));
        // The admin account has no points here, fewer than the notebook's 10, so no gift form is
        // started.
        awaitToast("兑换失败 积分不足");
        assertNull(shadowOf(exchange).getNextStartedActivity());
    }

    @Test
    public void giftFormNeedsEveryFieldThenOrders() {
        // This registration leaves the account with 50 points, enough for the notebook.
        registerWithRecommendReward("reader01", "secret1");
        ActivityScores scores = start(ActivityScores.class);
        ActivityScoresExchange exchange = openExchange(scores);
        click(button(exchange, "英语笔记本"));
        // The gift form is started only after the check returns, so the test waits for the started
        // intent.
        await("the gift form", () -> shadowOf(exchange).peekNextStartedActivity() != null);
        Intent intent = shadowOf(exchange).getNextStartedActivity();
        assertEquals("p-notebook", ((ScoresProductApp) intent.getSerializableExtra("product")).getProductId());
        ActivityScoresExchangeGift gift = start(ActivityScoresExchangeGift.class, intent);
        // prefilled from the profile, which has no postcode yet
        assertEquals("Li Lei", text(gift, R.id.et_name));
        assertEquals("13800000000", text(gift, R.id.et_phone));
        assertEquals("1 Road", text(gift, R.id.et_address));
        // Each required field is blanked to a single space in turn and restored afterwards. A
        // space counts as empty, so only that field fails and shows its own toast.
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_address};
        String[] toasts = {"请输入姓名", "请输入手机号码", "请输入收货地址"};
        for (int i = 0; i < fields.length; i++) {
            String kept = text(gift, fields[i]);
            type(gift, fields[i], " ");
            click(gift, R.id.tv_exchange);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            type(gift, fields[i], kept);
        }
        // With the three fields restored, the empty postcode is the next refusal.
        click(gift, R.id.tv_exchange);
        assertEquals("请输入地址邮政编码", ShadowToast.getTextOfLatestToast());
        type(gift, R.id.et_postcode, "100000");
        click(gift, R.id.tv_exchange);
        awaitToast("恭喜兑换成功 等待发货>_<");
        assertTrue(gift.isFinishing());

        ActivityScores after = start(ActivityScores.class);
        // 50 minus the notebook's 10 leaves 40.
        await("the new balance", () -> text(after, R.id.tv_scores).equals("40 积分"));

        // the order, waiting for review
        click(after, R.id.ll_order);
        ActivityScoresOrder orders = next(after, ActivityScoresOrder.class);
        await("the order", () -> rowWith(rows(orders), "英语笔记本") != null);
        View order = rowWith(rows(orders), "英语笔记本");
        assertEquals("待审核", ((TextView) order.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("10 积分", ((TextView) order.findViewById(R.id.tv_scores)).getText().toString());
        // Only the label is checked, because the date after it is the time the order was made.
        assertTrue(((TextView) order.findViewById(R.id.tv_order)).getText().toString().startsWith("下单日期: "));

        // the only notebook is gone now
        ActivityScoresExchangeGift again = start(ActivityScoresExchangeGift.class, intent);
        type(again, R.id.et_postcode, "100000");
        click(again, R.id.tv_exchange);
        awaitToast("库存不足");
        assertFalse(again.isFinishing());
        // After the failure, the latest dialog is closed and the form stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedExchangeLeavesTheFormAndRetriesWithTheRenewedToken() throws Exception {
        assertTrue(logIn(start(ActivityLogin.class), ADMIN, ADMIN_PASSWORD));
        // The product is built in the test with the notebook's id, price and stock, so the form
        // opens without going through the shop list.
        ScoresProductApp notebook = new ScoresProductApp();
        notebook.setProductId("p-notebook");
        notebook.setScores(10);
        notebook.setStorage(1);
        ActivityScoresExchangeGift gift = start(ActivityScoresExchangeGift.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityScoresExchangeGift.class).putExtra("product", notebook));
        type(gift, R.id.et_name, "Li Lei");
        type(gift, R.id.et_phone, "13800000000");
        type(gift, R.id.et_address, "1 Road");
        type(gift, R.id.et_postcode, "100000");
        // the restarted server forgets the token the form was opened with, and the admin's points
        restartServer();
        click(gift, R.id.tv_exchange);
        // After the restart the exchange is refused for points, the dialog closes, the form stays
        // open and nothing is started.
        awaitToast("积分不足");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(gift).getNextStartedActivity());

        // the admin earns the points elsewhere; the same form, sent again, goes through
        ScoresApi api = new ScoresApi();
        HttpResult login = api.login(ADMIN, UtilMD5.MD5(ADMIN_PASSWORD));
        // A fresh login through the API signs in with another device id, which gives the admin
        // points without touching the form.
        assertTrue(api.signScores(login.data.optString("token"), login.data.optString("userId"), "device-2").flag);
        // The same form is sent again unchanged and now succeeds, after the server has forgotten
        // the token the form was opened with.
        click(gift, R.id.tv_exchange);
        awaitToast("恭喜兑换成功 等待发货>_<");
        assertTrue(gift.isFinishing());
        assertNull(shadowOf(gift).getNextStartedActivity());
    }

    @Test
    public void noOrdersShowsTheEmptyHint() {
        register("reader01", "secret1", null);
        ActivityScoresOrder orders = start(ActivityScoresOrder.class);
        PullRefreshRecycleView list = orders.findViewById(R.id.pullRefreshView);
        // Both the loading view and its empty hint must be visible before the hint's text is read.
        await("the empty hint", () -> list.loadingView.getVisibility() == View.VISIBLE
                && list.loadingView.emptyHint.getVisibility() == View.VISIBLE);
        assertEquals("你还没有兑换订单哦 >_<", list.loadingView.emptyHint.getText().toString());
    }
}
