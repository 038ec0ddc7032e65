package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoro.view.pullrefresh.AbsPullRecycleView;
import com.dalvoro.view.pullrefresh.PullRefreshRecycleView;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the account and points screens against the stand-in server, started fresh on a free port
 * for each test. Users get in the way a person does: registering and logging in on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTestBase {
    /** The stand-in server's seeded admin and its password. */
    static final String ADMIN = "admin", ADMIN_PASSWORD = "admin123";

    /**
     * restartServer replaces this field, so read it each time rather than keeping a copy.
     */
    protected StubServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; the address, with its trailing slash, goes into
        // "server.url" before any screen of the test starts.
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a later test never points at this stopped server.
        System.clearProperty("server.url");
    }

    /** A server restart: every token handed out before is gone, the seeded users stay. */
    protected void restartServer() throws IOException {
        // The same port is reused so the address already in "server.url" stays valid.
        int port = server.port();
        server.stop();
        server = StubServer.start(port);
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; requests run on background threads. */
    protected static void await(String what, BooleanSupplier condition) {
        // Gives up after 15 s of wall time. idleFor moves the looper's clock on by 50 ms per pass,
        // so delayed posts, such as the register screen's one-second account check, fire after
        // about 20 passes. The 20 ms real sleep lets background request threads finish.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after idling, so callbacks posted by finished requests have already run.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The screens report failures by toast, so the latest one goes into the message.
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the given one opened last, checked to be of the given class, and started. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // This removes the intent from the plain queue of starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // a start for a result is queued twice; take it off the for-result queue as well
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        // Compared by identity, so only this very start is dropped and any other pending
        // for-result start stays queued.
        if (forResult != null && forResult.intent == intent) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        return start(cls, intent);
    }

    /** Checks that the screen opened the login screen with request code 544; its intent. */
    protected static Intent loginOpenedBy(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no login opened from " + from.getClass().getSimpleName(), started);
        assertEquals(ActivityLogin.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(544, started.requestCode);
        // the same start, as the list of plain starts holds it
        assertEquals(started.intent, shadowOf(from).getNextStartedActivity());
        return started.intent;
    }

    /** The screens ignore a tap within 500 ms of the last one (UtilDateTime.isClickFast). */
    protected static void click(View view) {
        // A real sleep of 10 ms past the 500 ms guard, so each click costs over half a second.
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // performClick is false when the view has no click listener, so a tap on an unwired view
        // fails here.
        assertTrue(view.performClick());
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void awaitFinish(Activity activity) {
        await(activity.getClass().getSimpleName() + " to finish", activity::isFinishing);
    }

    /** The login screen as the app opens it, filled in and sent; true if it closed logged in. */
    protected static boolean logIn(ActivityLogin login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        // Counted before the tap. Any new toast ends the wait, not one particular text, so a
        // refused login returns false instead of timing out.
        int toasts = ShadowToast.shownToastCount();
        click(login, R.id.tv_login);
        await("login answer", () -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // Finishing is not enough; the screen must also have set RESULT_OK.
        return login.isFinishing() && shadowOf(login).getResultCode() == Activity.RESULT_OK;
    }

    /** Registers from the login screen, as a new user does; the login screen closes logged in. */
    protected static ActivityRegister register(String account, String password, String recommendCode) {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_register);
        ActivityRegister register = next(login, ActivityRegister.class);
        type(register, R.id.et_account, account);
        // the screen checks the account a second after the typing stops and marks it
        EditText field = register.findViewById(R.id.et_account);
        // Index 2 is the right-hand compound drawable; the password is typed only after the check
        // has put its mark there.
        await("the account check", () -> field.getCompoundDrawables()[2] != null);
        type(register, R.id.et_password, password);
        type(register, R.id.et_password_confirm, password);
        // null skips the recommend code; its field is typed only after tv_expand is tapped.
        if (recommendCode != null) {
            click(register, R.id.tv_expand);
            type(register, R.id.et_recommend_code, recommendCode);
        }
        int toasts = ShadowToast.shownToastCount();
        click(register, R.id.tv_register);
        await("register answer", () -> register.isFinishing() || ShadowToast.shownToastCount() > toasts);
        if (register.isFinishing()) {
            // Robolectric does not pass a result from one activity to another, so the register
            // result is handed to the login screen here; the login screen must then close itself.
            shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), null);
            assertTrue(login.isFinishing());
        }
        return register;
    }

    /** Edits one profile row through its input dialog and waits for the screen's answer. */
    protected static void edit(ActivityAccount account, int rowId, String value, String toast) {
        click(account, rowId);
        // The newest dialog is the input dialog the row tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(value);
        click(dialog.findViewById(R.id.tv_positive));
        awaitToast(toast);
    }

    /** Fills the fields a recommend code needs. */
    protected static void completeProfile(ActivityAccount account) {
        edit(account, R.id.ll_phone, "13800000000", "修改手机号成功");
        edit(account, R.id.ll_email, "reader@example.com", "修改邮箱成功");
        edit(account, R.id.ll_qq, "10001", "修改QQ号码成功");
        edit(account, R.id.ll_name, "Li Lei", "修改姓名成功");
        edit(account, R.id.ll_address, "1 Road", "修改收货地址成功");
    }

    /**
     * Registers the account, completes its profile, gets its recommend code and has a friend
     * register with it, which earns the account the stand-in server's recommend reward (50);
     * ends logged in as the account again.
     */
    protected static void registerWithRecommendReward(String account, String password) {
        register(account, password, null);
        ActivityAccount profile = start(ActivityAccount.class);
        completeProfile(profile);
        click(profile, R.id.ll_recommend_code);
        awaitToast("申请推荐码成功");
        // The friend is the account name plus "f". Registering leaves the friend logged in, hence
        // the login as the account afterwards.
        assertTrue(register(account + "f", "secret1", text(profile, R.id.tv_recommend_code)).isFinishing());
        assertTrue(logIn(start(ActivityLogin.class), account, password));
    }

    /** The rows a pull-refresh list shows once loaded, laid out like on a screen. */
    protected static List<View> rows(Activity activity) {
        PullRefreshRecycleView view = activity.findViewById(R.id.pullRefreshView);
        RecyclerView list = (RecyclerView) ((AbsPullRecycleView<?>) view.pullListView).refreshableView;
        // Exactly 1080 by 20000 px, so the RecyclerView lays out a child for every loaded row, not
        // just a screenful; rows below 20000 px would be missed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first row holding a TextView with this text, or null. */
    protected static View rowWith(List<View> rows, String text) {
        for (View row : rows) {
            if (holds(row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // Matches a TextView's whole text exactly; the search goes depth first, so rowWith returns
        // the first match in layout order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
