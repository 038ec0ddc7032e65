package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): starts the stand-in server, opens the app in Robolectric from
 * MyApplication and ActivityMain pointed at it, prints what the main screen shows and saves a
 * screenshot to target/start-main.png. Not part of the test suite (its name ends in neither Test
 * nor Tests); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void openTheApp() throws Exception {
        // The URL below is built from port(), not from the 0 passed here.
        StubServer server = StubServer.start(0);
        // Set before the activity is built so the app uses this server.
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            TextView version = main.findViewById(R.id.tvVersion);
            // Polls for up to 15 s (15_000_000_000 ns), idling the paused main looper, until
            // tvVersion shows 1.2.1.
            long end = System.nanoTime() + 15_000_000_000L;
            while (!version.getText().toString().contains("1.2.1") && System.nanoTime() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            // Another 3 s of looper time lets delayed posts run before the screen is read.
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("---- main screen ----");
            // Child 0 is the main content; the drawer after it is not printed.
            print(((ViewGroup) main.findViewById(R.id.drawer_layout)).getChildAt(0));
            View root = main.getWindow().getDecorView();
            // createBitmap throws on a zero size, so this needs setup() to have laid the window
            // out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-main.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screenshot: " + file.getAbsolutePath());
            // Asserted after the screenshot so a timed-out run still saves one.
            assertTrue(version.getText().toString().contains("1.2.1"));
        } finally {
            System.clearProperty("server.url");
            server.stop();
        }
    }

    /** The texts a user sees on the main content (the closed drawer left out). */
    private static void print(View view) {
        // Hidden views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
