/*
 * Covers two screens that keep data on the device. The first is the source list, stored under
 * AppPreferences.quoteFrom in the default shared preferences and read back as an array whose text
 * is JSON. The second is the tidier profile form, which saves an author record keyed by the device
 * UUID and writes that id under AppPreferences.managerAuthorId. Both tests read the stored values
 * back directly from the preferences and AuthorUtil, not only from the screens.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.ContentScreens.entries;
import static com.talretra.everydayenglish.activity.ContentScreens.pause;
import static com.talretra.everydayenglish.activity.ContentScreens.row;
import static com.talretra.everydayenglish.activity.ContentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.database.Author;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The sources kept in preferences, and my tidier profile. */
@RunWith(RobolectricTestRunner.class)
public class SourceAndTidierTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, where these tests read the AppPreferences keys.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** The button of the dialog's layout showing the text. */
    private static View button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole window; get(0) throws when no view shows the text.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private void addSource(ActivityFrom screen, String source) {
        pause();
        // On this screen the save menu item opens an input dialog, and its positive button adds
        // the typed source.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_input)).setText(source);
        input.findViewById(R.id.tv_positive).performClick();
    }

    @Test
    public void sourcesAreAddedOnceDeletedByLongPressAndPicked() {
        ActivityFrom screen = Robolectric.buildActivity(ActivityFrom.class).setup().get();
        // Four entries are listed before any are added.
        assertEquals(4, entries(screen));
        addSource(screen, "Quora");
        assertEquals(5, entries(screen));
        addSource(screen, "百度百科");
        // A source already present is refused with a toast, and the stored array keeps 5 items.
        assertEquals("百度百科 已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(5, AppPreferences.quoteFrom.getPreference(prefs).length());

        row(screen, "维基百科").performLongClick();
        // The long press asks for confirmation, and the platform's OK text is used to find that
        // button.
        button(ShadowDialog.getLatestDialog(), context.getString(android.R.string.ok)).performClick();
        assertEquals(4, entries(screen));
        // The remaining presets keep their order, and Quora, added last, sits at the end.
        assertEquals("[\"百度百科\",\"中国知网\",\"互联网\",\"Quora\"]", AppPreferences.quoteFrom.getPreference(prefs).toString());

        row(screen, "Quora").performClick();
        // A plain click returns the source in the from extra.
        assertEquals("Quora", shadowOf(screen).getResultIntent().getStringExtra("from"));
    }

    @Test
    public void tidierProfileNeedsANameAndIsKeptUnderTheDeviceId() {
        ActivityManagerInfo screen = Robolectric.buildActivity(ActivityManagerInfo.class).setup().get();
        pause();
        // An empty name is refused before anything is saved.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_name)).setText("Han Meimei");
        ((EditText) screen.findViewById(R.id.et_job)).setText("teacher");
        pause();
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        waitFor(screen::isFinishing);
        // The profile is stored under the device UUID, and that same id is written to
        // managerAuthorId.
        String id = DeviceUtils.getDeviceUuid();
        assertEquals(id, AppPreferences.managerAuthorId.getPreference(prefs));
        Author saved = new AuthorUtil(context).getAuthorById(id);
        assertEquals(Integer.valueOf(3), saved.getAuthorType());
        assertEquals(Integer.valueOf(2), saved.getType());

        // Opened again, the form shows the profile and a second save updates the same record.
        ActivityManagerInfo again = Robolectric.buildActivity(ActivityManagerInfo.class).setup().get();
        // The filled job field shows that the form loaded the stored profile.
        assertEquals("teacher", ((EditText) again.findViewById(R.id.et_job)).getText().toString());
        ((EditText) again.findViewById(R.id.et_name)).setText("Han Mei");
        pause();
        again.findViewById(R.id.tv_save).performClick();
        assertEquals("Han Mei", new AuthorUtil(context).getAuthorById(id).getName());
    }
}
