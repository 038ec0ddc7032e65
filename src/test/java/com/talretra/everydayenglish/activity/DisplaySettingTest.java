/*
 * Tests the display setting screen's order mode and sort choices. Each choice is made through a
 * selector dialog and saved with the tv_report button. The first test seeds three quotes and
 * listens on the broadcast manager for the setting-change action, to see when the main screen
 * would be told. The second runs ActivityMain against StandIn's StubServer, changes the order, and
 * waits for the main screen's quote to follow.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.QuoteScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvoro.util.DalvoRoBroadcastManager;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.aboutadmin.StandIn;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.QuoteSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingTest {
    /**
     * The action sent after a save that changes the setting; the receiver below registers for
     * exactly this action.
     */
    private static final String SETTING_CHANGED = "com.talretra.everydayenglish.common.ACTION_QUERY_SETTING_CHANGE";

    /** Opens a setting row's selector, picks the entry with that text and confirms. */
    private static void choose(ActivityDisplaySetting screen, int rowId, String entry) {
        // Tapping a setting row opens its selector dialog, which lists each entry as text in a
        // row.
        tap(screen.findViewById(rowId));
        Dialog selector = ShadowDialog.getLatestDialog();
        RecyclerView entries = selector.findViewById(R.id.recycler_view);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            // row lays the list out again on every call, so each step looks its row up afresh.
            if (entry.equals(((TextView) row(entries, i).findViewById(R.id.tv)).getText().toString())) {
                tap(row(entries, i));
                // Checks that the tick shows before confirming, so an entry that failed to select
                // fails here and not later.
                assertTrue(row(entries, i).findViewById(R.id.iv_check).isSelected());
                tap(selector.findViewById(R.id.tv_positive));
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void savedModeAndSortMoveTheStartAndTellTheMainScreen() {
        for (int i = 1; i <= 3; i++) {
            insert(quote("q-" + i, "Proverb " + i, "谚语" + i));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        // Records the action of each broadcast delivered to the listener.
        DalvoRoBroadcastManager.Receiver<Object> mainScreen = (context, intent, data) -> heard.add(intent.getAction());
        DalvoRoBroadcastManager.getInstance(app()).registerReceiver(mainScreen, SETTING_CHANGED);
        ActivityDisplaySetting screen = open(ActivityDisplaySetting.class, null, null);

        // Saving with nothing changed still toasts success but broadcasts nothing. The toasts are
        // then reset so the later check sees only the second save.
        tap(screen.findViewById(R.id.tv_report));
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertTrue(heard.isEmpty());
        ShadowToast.reset();

        choose(screen, R.id.ll_order_mode, QuoteSetting.Mode.ID.text);
        choose(screen, R.id.ll_order_type, QuoteSetting.Sort.DESC.text);
        assertEquals("倒序", ((TextView) screen.findViewById(R.id.tv_order_type)).getText().toString());
        tap(screen.findViewById(R.id.tv_report));

        assertTrue(ShadowToast.showedToast("设置成功"));
        QuoteSetting saved = AppPreferences.quoteQuerySetting.getPreference(prefs);
        assertEquals(QuoteSetting.Mode.ID, saved.mode);
        assertEquals(QuoteSetting.Sort.DESC, saved.sort);
        // In ID mode with descending order, the start moves to q-3, the highest of q-1 to q-3, for
        // both the visit and the display position.
        assertEquals("q-3", AppPreferences.quoteIdVisit.getPreference(prefs));
        assertEquals("q-3", AppPreferences.quoteIdDisplay.getPreference(prefs));
        // Exactly one broadcast arrived, from the save that changed the setting.
        assertEquals(Collections.singletonList(SETTING_CHANGED), heard);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void contentOrderReachesTheServersQuotesAfterAFirstStart() throws Exception {
        StubServer server = StandIn.start();
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            TextView version = main.findViewById(R.id.tvVersion);
            // A version label ending in v1.2.1 means the first start's download has finished, so
            // the server's quotes are stored before the order changes.
            StandIn.waitFor(() -> version.getText().toString().endsWith("词库版本 v1.2.1"));
            ActivityDisplaySetting screen = open(ActivityDisplaySetting.class, null, null);

            choose(screen, R.id.ll_order_mode, QuoteSetting.Mode.Content.text);
            choose(screen, R.id.ll_order_type, QuoteSetting.Sort.DESC.text);
            tap(screen.findViewById(R.id.tv_report));

            TextView quote = main.findViewById(R.id.tv_quote);
            // The main screen is still running behind the settings screen and switches to the
            // quote that comes first under descending content order.
            StandIn.waitFor(() -> "Well done is better than well said.".equals(shown(quote)));
        } finally {
            // Stopping the server in finally means a timed-out wait does not leave it running.
            StandIn.stop(server);
        }
    }
}
