/*
 * Exercises the admin screens against a fresh stub server. It covers the admin menu's navigation,
 * clearing the server cache, creating, editing, filtering and deleting ad configs, and listing and
 * filtering pay orders, feedback and users. Most tests first log in through the real login screen
 * with StandIn.login, which stores the login in the default shared preferences that the screens
 * read. Views are found by the text they show, through StandIn.withText and texts over the
 * window's decor view. Lists that load in the background are awaited with StandIn.waitFor. The
 * last test registers a reader instead and checks that the server refuses the admin calls.
 */
package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.admin.ActivityManagerAD;
import com.talretra.everydayenglish.admin.ActivityManagerAdmin;
import com.talretra.everydayenglish.admin.ActivityManagerEn;
import com.talretra.everydayenglish.admin.ActivityManagerEnUser;
import com.talretra.everydayenglish.admin.ActivityManagerEnUserScores;
import com.talretra.everydayenglish.admin.ActivityManagerFeedBack;
import com.talretra.everydayenglish.admin.ActivityManagerLocaleUser;
import com.talretra.everydayenglish.admin.ActivityManagerOrder;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.util.AppApiConnector;
import com.talretra.everydayenglish.util.OrderApi;
import com.dalvoro.view.pullrefresh.AbsPullRefreshListView;
import com.dalvoro.view.pullrefresh.PullRefreshAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The admin screens, as the seed's admin logged in through the app, and as a reader. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AdminScreensTest {
    private StubServer server;
    /**
     * The default preferences, where the login is kept; AppPreferences.isAdmin and isLoggedIn read
     * from them.
     */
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

    /**
     * Builds and resumes a screen with no extras; any list it loads on start arrives later and
     * must be awaited.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Pops the next plain startActivity intent and loads its class; if the click started nothing,
     * the intent is null and the call fails.
     */
    private static Class<?> nextScreen(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Class.forName(intent.getComponent().getClassName());
    }

    /**
     * The decor view covers the whole window, so text searches see every view the screen has
     * attached.
     */
    private static View content(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Menu actions open popups, so the latest one is the popup the last menu click created.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void adminMenuOpensEachScreenAndTheEmptyOnesOpenToo() throws Exception {
        // Logs in as the seed's admin through the login screen; the admin flag must then be in the
        // preferences before the menu opens.
        assertTrue(StandIn.login("admin", "admin123"));
        assertTrue(AppPreferences.isAdmin(prefs));
        ActivityManagerAdmin admin = open(ActivityManagerAdmin.class);
        // Each row holds the text shown on the menu and the screen that a click on it must start.
        String[][] rows = {{"广告配置", ActivityManagerAD.class.getName()}, {"支付订单", ActivityManagerOrder.class.getName()},
                {"意见反馈", ActivityManagerFeedBack.class.getName()}, {"每日一句用户", ActivityManagerEn.class.getName()},
                {"亲友定位用户", ActivityManagerLocaleUser.class.getName()}};
        for (String[] row : rows) {
            // withText finds the first visible view whose text matches exactly, and the click goes
            // to that view.
            StandIn.withText(content(admin), row[0]).performClick();
            assertEquals(row[1], nextScreen(admin).getName());
        }
        // The user sub-menu is opened directly here rather than from the admin menu.
        ActivityManagerEn en = open(ActivityManagerEn.class);
        StandIn.withText(content(en), "用户列表").performClick();
        assertEquals(ActivityManagerEnUser.class, nextScreen(en));
        StandIn.withText(content(en), "用户积分").performClick();
        assertEquals(ActivityManagerEnUserScores.class, nextScreen(en));
        // These two screens must stay open after setup rather than finish at once.
        assertFalse(open(ActivityManagerEnUserScores.class).isFinishing());
        assertFalse(open(ActivityManagerLocaleUser.class).isFinishing());
    }

    @Test
    public void adminClearsTheServerCache() throws Exception {
        assertTrue(StandIn.login("admin", "admin123"));
        ActivityManagerAdmin admin = open(ActivityManagerAdmin.class);
        StandIn.withText(content(admin), "清空服务器缓存").performClick();
        StandIn.waitFor(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void adConfigsAreListedAddedUpdatedFilteredAndDeleted() throws Exception {
        assertTrue(StandIn.login("admin", "admin123"));
        ActivityManagerAD screen = open(ActivityManagerAD.class);
        // The seed's 每日一句 config arrives in the background after the screen opens.
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("每日一句"));

        // Add: a blank form needs name, channel and version.
        shadowOf(screen).clickMenuItem(R.id.action_new);
        // The new action opens a popup, and its blank-form entry opens the config form dialog.
        StandIn.withText(latestPopup().getContentView(), "新建空白配置").performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("英语故事");
        // Fields are checked in order: with only the name filled the channel toast comes, and with
        // name and channel filled the version toast comes.
        form.findViewById(R.id.tv_positive).performClick();
        assertEquals("渠道不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_channel)).setText("小米市场");
        form.findViewById(R.id.tv_positive).performClick();
        assertEquals("版本不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_version)).setText("2.0");
        form.findViewById(R.id.tv_positive).performClick();
        // Both the dialog closing and the new row appearing are awaited together.
        StandIn.waitFor(() -> !form.isShowing() && StandIn.texts(content(screen)).contains("英语故事"));

        // Update: a tap on the row opens it with delete; a blank weight goes as 0.
        StandIn.tap(StandIn.withText(content(screen), "英语故事"));
        Dialog edit = ShadowDialog.getLatestDialog();
        // An existing row opens the same form, but with its delete button visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_delete).getVisibility());
        ((EditText) edit.findViewById(R.id.et_version)).setText("2.1");
        edit.findViewById(R.id.tv_positive).performClick();
        StandIn.waitFor(() -> !edit.isShowing() && StandIn.texts(content(screen)).contains("2.1"));
        // The weight left blank shows as 0 after its label; the rest of the status text is not
        // checked.
        assertTrue(StandIn.texts(content(screen)).contains("广点通:0 状态:"));

        // Filter to one app, then back to all.
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // Filtering to one app hides the 英语故事 row, which belongs to another app, and keeps the
        // seed's row.
        StandIn.withText(latestPopup().getContentView(), "只展示 每日一句").performClick();
        StandIn.waitFor(() -> !StandIn.texts(content(screen)).contains("英语故事"));
        assertTrue(StandIn.texts(content(screen)).contains("每日一句"));
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // 全部 clears the filter, and the new row comes back.
        StandIn.withText(latestPopup().getContentView(), "全部").performClick();
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("英语故事"));

        // Delete.
        StandIn.tap(StandIn.withText(content(screen), "英语故事"));
        Dialog delete = ShadowDialog.getLatestDialog();
        // Delete from the edit dialog closes it and removes the row, while the seed's config stays
        // listed.
        delete.findViewById(R.id.tv_delete).performClick();
        StandIn.waitFor(() -> !delete.isShowing() && !StandIn.texts(content(screen)).contains("英语故事"));
        assertTrue(StandIn.texts(content(screen)).contains("每日一句"));
    }

    @Test
    public void payOrdersAreListedAndFilteredByPaidAndApp() throws Exception {
        OrderApi orders = new OrderApi();
        // Two orders are made through the app's API before login, and only the first is then
        // marked paid on the stub server.
        HttpResult first = orders.createOrder(RuntimeEnvironment.getApplication(), "免广告1天", "1", "Driver:x,");
        orders.createOrder(RuntimeEnvironment.getApplication(), "免广告3天", "3", "Driver:y,");
        // The order id comes from the data of the create answer.
        server.markPaid(first.deSerialize(first.data, PayOrder.class).getOrderId());
        assertTrue(StandIn.login("admin", "admin123"));

        ActivityManagerOrder screen = open(ActivityManagerOrder.class);
        // Both orders show at first, so no paid filter is on by default.
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("商品:　免广告3天"));
        assertTrue(StandIn.texts(content(screen)).contains("商品:　免广告1天"));

        shadowOf(screen).clickMenuItem(R.id.action_filter);
        PopupWindow popup = latestPopup();
        // The paid switch is flipped in the popup, then 全部 applies it across every app, and the
        // unpaid 3-day order drops out.
        popup.getContentView().findViewById(R.id.sw_payed).performClick();
        StandIn.withText(popup.getContentView(), "全部").performClick();
        StandIn.waitFor(() -> !StandIn.texts(content(screen)).contains("商品:　免广告3天"));
        assertTrue(StandIn.texts(content(screen)).contains("商品:　免广告1天"));

        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // Both orders were made by this app, so filtering to it keeps the 1-day order; the 3-day
        // order staying hidden shows the paid choice was kept.
        StandIn.withText(latestPopup().getContentView(), "只展示 每日一句").performClick();
        // The condition already holds on the list shown before the filter, so a real-time pause
        // lets the filtered request come back before waitFor runs the looper.
        Thread.sleep(200);
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("商品:　免广告1天"));
        assertFalse(StandIn.texts(content(screen)).contains("商品:　免广告3天"));

        // the paid row reloads with the picked channel kept
        PullRefreshAdapter pages = ((AbsPullRefreshListView<?>) screen.findViewById(R.id.list)).pullAdapter;
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // Filtering to another app leaves none of this app's orders in the list.
        StandIn.withText(latestPopup().getContentView(), "只展示 英语故事").performClick();
        StandIn.waitFor(() -> !pages.isLoadingData() && !StandIn.texts(content(screen)).contains("商品:　免广告1天"));
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // A click on the paid label reloads the list. The 1-day order still being absent once
        // loading ends shows the picked app was not dropped.
        latestPopup().getContentView().findViewById(R.id.tv_payed).performClick();
        // The pause lets the reload start, so isLoadingData is not read before it turns true.
        Thread.sleep(200);
        StandIn.waitFor(() -> !pages.isLoadingData());
        assertFalse(StandIn.texts(content(screen)).contains("商品:　免广告1天"));
    }

    @Test
    public void feedbackIsListedAndFilteredByApp() throws Exception {
        // Feedback is sent straight through the API with a contact, a text and device info, before
        // any login.
        new AppApiConnector().submitFeedback(RuntimeEnvironment.getApplication(), "reader@example.com", "more quotes", "SDK:35,");
        assertTrue(StandIn.login("admin", "admin123"));
        ActivityManagerFeedBack screen = open(ActivityManagerFeedBack.class);
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("more quotes"));
        assertTrue(StandIn.texts(content(screen)).contains("reader@example.com"));

        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // The filter entry is built from app_name, so it names this app, whose feedback must stay
        // listed.
        StandIn.withText(latestPopup().getContentView(), "只展示 " + app).performClick();
        // The text already shows before filtering, so the pause lets the filtered reload arrive
        // before the check.
        Thread.sleep(200);
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("more quotes"));
    }

    @Test
    public void usersAreListed() throws Exception {
        // A reader registers first, then the admin logs in; both accounts must show in the list.
        StandIn.register("reader01", "secret1");
        assertTrue(StandIn.login("admin", "admin123"));
        ActivityManagerEnUser screen = open(ActivityManagerEnUser.class);
        StandIn.waitFor(() -> StandIn.texts(content(screen)).contains("reader01"));
        assertTrue(StandIn.texts(content(screen)).contains("admin"));
    }

    @Test
    public void aReaderIsNoAdminAndTheServerRefusesTheAdminCalls() throws Exception {
        // Registration ends logged in as a plain reader, with the admin flag off.
        StandIn.register("reader01", "secret1");
        assertTrue(AppPreferences.isLoggedIn(prefs));
        assertFalse(AppPreferences.isAdmin(prefs));

        ActivityManagerAdmin admin = open(ActivityManagerAdmin.class);
        // The menu still opens for a reader; the refusal comes from the server as a toast.
        StandIn.withText(content(admin), "清空服务器缓存").performClick();
        StandIn.waitFor(() -> "没有管理权限".equals(ShadowToast.getTextOfLatestToast()));

        ActivityManagerAD screen = open(ActivityManagerAD.class);
        // The ad list would load in the background. The pause and one looper run give it time to
        // arrive before checking that the seed's config is absent.
        Thread.sleep(300);
        StandIn.waitFor(() -> true);
        assertFalse(StandIn.texts(content(screen)).contains("每日一句"));
    }
}
