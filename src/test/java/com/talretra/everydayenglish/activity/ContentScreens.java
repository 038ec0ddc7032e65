package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talretra.everydayenglish.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the content-screen tests share: waiting on the executor, lists, and picker round trips. */
final class ContentScreens {
    /**
     * Only static helpers; no instances.
     */
    private ContentScreens() {
    }

    /** Runs the main looper until the condition holds; the executor works on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of real time, since worker threads do not follow the shadow
        // clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs 50 ms of main-looper time, so delayed posts also come due; the sleep
            // below gives worker threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets DeviceUtils' 500 ms double-tap guard pass the next tap. */
    static void pause() {
        try {
            // 520 ms is 20 ms beyond the 500 ms guard, so the next tap always counts.
            Thread.sleep(520);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Types the keyword and lets its 300 ms search wait pass without running anything, then lays
     * the whole list out: binding the rows near its end starts the next page, which is still
     * loading when the search comes due.
     */
    static void searchDuringPageLoad(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_key)).setText(keyword);
        // Moving the clock without idling the looper makes the search due but leaves it unrun.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        QuoteScreens.row(activity.findViewById(R.id.recycler_view), 0);
    }

    static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Lays the list out and returns the row at the position once the adapter has that many. */
    static View row(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getItemCount() > position);
        // A 4000-pixel tall exact layout binds many rows at once; a holder exists only for rows
        // laid out, hence the null check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Rows of the screen's list that are not ad slots (view type 0 in every list here). */
    static int entries(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        int entries = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows of view type 0 are ad slots and are not counted.
            entries += adapter.getItemViewType(i) == 0 ? 0 : 1;
        }
        return entries;
    }

    /** The row of the list showing the text in one of its name views (tv_name, tv_name_en, tv_title). */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View[] found = new View[1];
        waitFor(() -> {
            int count = list.getAdapter().getItemCount();
            // Stops at the first match. Matching by prefix lets a name view carry more text after
            // the name.
            for (int i = 0; i < count && found[0] == null; i++) {
                View view = row(activity, R.id.recycler_view, i);
                for (int id : new int[] {R.id.tv_name, R.id.tv_name_en, R.id.tv_title}) {
                    TextView text = view.findViewById(id);
                    if (text != null && text.getText().toString().startsWith(name)) {
                        found[0] = view;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The caller's tap started a picker for a result: runs that picker, lets pick() choose in it,
     * and hands its answer back to the caller as Android would. Returns the picker.
     */
    static <T extends Activity> T pick(Activity caller, Class<T> picker, int requestCode,
            java.util.function.Consumer<T> pick) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // Checks that the right picker was started with the expected request code before running
        // it.
        assertEquals(requestCode, started.requestCode);
        ActivityController<T> controller = Robolectric.buildActivity(picker, started.intent).setup();
        T screen = controller.get();
        pick.accept(screen);
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        Intent result = shadow.getResultIntent();
        // Delivers the picker's result code and intent to the caller, as onActivityResult would.
        shadowOf(caller).receiveResult(started.intent, shadow.getResultCode(), result);
        // The picker is destroyed once its answer has been handed back.
        controller.destroy();
        return screen;
    }
}
