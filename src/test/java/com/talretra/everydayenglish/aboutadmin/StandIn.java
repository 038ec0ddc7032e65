package com.talretra.everydayenglish.aboutadmin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityLogin;
import com.talretra.everydayenglish.activity.ActivityRegister;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
        // Port 0 lets the system pick a free port, so servers started one after another never
        // clash.
        StubServer server = StubServer.start(0);
        // The app reads its server address from this property. The trailing slash lets request
        // paths be appended directly.
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    public static void stop(StubServer server) {
        // The property is cleared even when server is null, for example after a failed start.
        System.clearProperty("server.url");
        if (server != null) {
            server.stop();
        }
    }

    /** Logs in on the login screen as a user does; true when it closes with OK. */
    public static boolean login(String account, String password) throws Exception {
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // Any new toast means the login was refused, which ends the wait without running into the
        // timeout.
        int toasts = ShadowToast.shownToastCount();
        pauseForTap();
        screen.findViewById(R.id.tv_login).performClick();
        waitFor(() -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
        // A screen that finishes with any result other than OK counts as a failed login.
        return screen.isFinishing() && shadowOf(screen).getResultCode() == Activity.RESULT_OK;
    }

    /** Registers a new account from the login screen, as a new user does; ends logged in. */
    public static void register(String account, String password) throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        pauseForTap();
        login.findViewById(R.id.tv_register).performClick();
        // The register screen is started for a result, and the same intent is reused to hand that
        // result back.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityRegister screen = Robolectric.buildActivity(ActivityRegister.class, intent).setup().get();
        EditText accountField = screen.findViewById(R.id.et_account);
        accountField.setText(account);
        // The screen checks the account a second after typing stops and marks the field.
        waitFor(() -> accountField.getCompoundDrawables()[2] != null);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_password_confirm)).setText(password);
        pauseForTap();
        screen.findViewById(R.id.tv_register).performClick();
        waitFor(screen::isFinishing);
        // The login screen finishes only after it receives the register screen's result. If it
        // does not finish, the registration did not log the user in.
        shadowOf(login).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        if (!login.isFinishing()) {
            fail("registration of " + account + " did not end logged in");
        }
    }

    /** Runs the main looper, its clock kept with the wall clock, until the condition holds (10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the looper clock by 20 ms and then sleeps 20 ms of real time, so
            // posted delays and background requests move at about the same pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so it gets one last chance after 10 s
            // before the test fails.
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
        // Only the first match is kept, but the traversal still walks the whole tree. The text
        // list passed here is thrown away.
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
        // The climb stops at the first clickable ancestor, or at the root when nothing above is
        // clickable.
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    private static void collect(View v, List<String> out, Consumer<View> each) {
        // Views that are gone or invisible, and everything under them, are left out of both texts
        // and withText.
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
        // This is a real sleep, 50 ms longer than the guard.
        Thread.sleep(550);
    }
}
