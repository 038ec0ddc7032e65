package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.UserApp;
import com.talretra.everydayenglish.util.ScoresApi;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * The stand-in server for one test (a fresh seed each time), and a wait that runs the main
 * looper while the app's background requests finish.
 */
public final class StandIn {
    private StandIn() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    public static void stop(StubServer server) {
        System.clearProperty("server.url");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Logs in as the login screen does (ActivityLogin.attemptLogin): ScoresApi.login with the MD5
     * of the password, then the user, its token and password kept in the app's preferences.
     */
    public static boolean login(String account, String password) throws Exception {
        String md5 = UtilMD5.MD5(password);
        HttpResult result = new ScoresApi().login(account, md5);
        if (!result.flag) {
            return false;
        }
        UserApp user = result.deSerialize(result.data, UserApp.class);
        user.setAccount(account);
        user.setPassword(md5);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        AppPreferences.loginUserToken.putPreference(prefs, user.getToken());
        AppPreferences.loginUser.putPreference(prefs, user);
        return true;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Every text shown under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** The first view under root whose text is text. */
    public static View withText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, new ArrayList<>(), v -> {
            if (found.isEmpty() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                found.add(v);
            }
        });
        if (found.isEmpty()) {
            fail("no view shows " + text + " in " + texts(root));
        }
        return found.get(0);
    }

    /** Taps the row or button that holds the view, as a finger on it would. */
    public static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static void collect(View v, List<String> out, Consumer<View> each) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (each != null) {
            each.accept(v);
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, each);
            }
        }
    }

    /** Lets the app's 500 ms double-tap guard pass. */
    public static void pauseForTap() throws InterruptedException {
        Thread.sleep(550);
    }
}
