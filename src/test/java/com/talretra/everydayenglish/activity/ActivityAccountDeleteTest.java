/*
 * Tests the account delete screen against the local stub server. A note is typed and the delete is
 * confirmed through the dialog's OK button. The outcome is read from the activity result, toasts,
 * the stored login preferences and a login-change broadcast. Both the successful and the failed
 * delete must leave the note as feedback, which feedbackNotes reads back by logging in as the
 * seeded admin.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvoro.util.DalvoRoBroadcastManager;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.util.AppAdminConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Deleting the account (a screen nothing in the app opens). */
public class ActivityAccountDeleteTest extends AccountTestBase {

    /**
     * Actions of the broadcasts the receiver sees; JUnit makes a new instance per test, so the
     * list starts empty in each test.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final DalvoRoBroadcastManager.Receiver<Object> receiver = (context, intent, data) -> broadcasts.add(intent.getAction());

    private static void confirmDelete(ActivityAccountDelete delete, String note) {
        type(delete, R.id.et_note, note);
        click(delete, R.id.tv_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button carries the platform's OK label, so it is found by that text in the
        // dialog's view tree.
        click(button(confirm.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(android.R.string.ok)));
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given text, or null
     * when none does.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The feedback notes the stand-in server holds, as its admin reads them. */
    private static List<String> feedbackNotes() throws Exception {
        // Logging in as admin replaces the stored login, so this is called only after the checks
        // on the tested user's state.
        assertTrue(logIn(start(ActivityLogin.class), ADMIN, ADMIN_PASSWORD));
        // Only the first page of up to 20 entries is read, so a note further back would be missed.
        HttpResult result = new AppAdminConnector().getFeedbackList(AppPreferences.loginUserToken.getPreference(prefs()), null, 1, 20);
        assertTrue(result.message, result.flag);
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < result.list.length(); i++) {
            JSONObject feedback = result.list.getJSONObject(i);
            // Joins connection and suggestion with a colon, the form the expected notes are
            // written in.
            notes.add(feedback.optString("connection") + ": " + feedback.optString("suggest"));
        }
        return notes;
    }

    @Test
    public void deleteLogsOutAndSendsTheNote() throws Exception {
        register("reader01", "secret1", null);
        DalvoRoBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, "com.talretra.everydayenglish.common.ACTION_LOGIN_CHANGED");
        ActivityAccountDelete delete = start(ActivityAccountDelete.class);
        // The spaces around the note are absent from the expected note below, so the stored note
        // must come out trimmed.
        confirmDelete(delete, " no time to read ");
        awaitFinish(delete);

        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertEquals("注销账号成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isLoggedIn(prefs()));
        assertNull(AppPreferences.loginUserToken.getPreference(prefs()));
        // Exactly one login-changed broadcast is sent for the delete.
        assertEquals(1, broadcasts.size());

        // The server now rejects the deleted account's credentials.
        assertFalse(logIn(start(ActivityLogin.class), "reader01", "secret1"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(feedbackNotes().contains("账号注销: no time to read"));
    }

    @Test
    public void failedDeleteKeepsTheLoginAndStillSendsTheNote() throws Exception {
        register("reader01", "secret1", null);
        // the restarted stand-in server no longer knows the account or its token
        restartServer();
        ActivityAccountDelete delete = start(ActivityAccountDelete.class);
        confirmDelete(delete, "please keep my notes");
        // On failure the screen opens login for a result instead of finishing.
        await("the login screen", () -> shadowOf(delete).peekNextStartedActivityForResult() != null);
        loginOpenedBy(delete);

        assertFalse(delete.isFinishing());
        assertTrue(AppPreferences.isLoggedIn(prefs()));
        // the loading dialog closes once the delete and the note are both sent
        await("the request to end", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(feedbackNotes().contains("账号注销: please keep my notes"));
    }
}
