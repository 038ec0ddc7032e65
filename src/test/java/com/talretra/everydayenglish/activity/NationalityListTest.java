/*
 * Drives the nationality picker and the form it opens under Robolectric, with rows seeded straight
 * into the local table through NationalityUtil. The insert helper keys each row by
 * DeviceUtils.md5Upper of its name, and the form is expected to use the same id, so lookups and
 * result extras can be checked against that hash. Waits, row lookup and the page-load race come
 * from ContentScreens, and settle() from QuoteScreens runs background tasks to their end.
 */
package com.talretra.everydayenglish.activity;

import static com.talretra.everydayenglish.activity.ContentScreens.entries;
import static com.talretra.everydayenglish.activity.ContentScreens.pause;
import static com.talretra.everydayenglish.activity.ContentScreens.row;
import static com.talretra.everydayenglish.activity.ContentScreens.searchDuringPageLoad;
import static com.talretra.everydayenglish.activity.ContentScreens.waitFor;
import static com.talretra.everydayenglish.activity.ContentScreens.waitForToast;
import static com.talretra.everydayenglish.activity.QuoteScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.database.Nationality;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.talretra.everydayenglish.util.NationalityUtil;
import com.dalvoro.util.DalvoRoBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The nationality picker and its "new" form. */
@RunWith(RobolectricTestRunner.class)
public class NationalityListTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Seeded rows get type 1, while a record saved through the form is expected to carry type 2.
     */
    private void insert(String name, String nameTranslate) {
        Nationality nationality = new Nationality();
        nationality.setNationalityId(DeviceUtils.md5Upper(name));
        nationality.setName(name);
        nationality.setNameTranslate(nameTranslate);
        nationality.setType(1);
        new NationalityUtil(context).insertNationality(nationality);
    }

    @Test
    public void newNationalityIsCheckedSavedAndPickedWithABroadcast() {
        ActivityNationality list = Robolectric.buildActivity(ActivityNationality.class).setup().get();
        pause();
        // On the picker the save menu item starts ActivityNationalityNew rather than saving
        // anything; the started intent is then used to build the form, so the form gets the same
        // extras.
        shadowOf(list).clickMenuItem(R.id.action_save);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityNationalityNew.class.getName(), started.getComponent().getClassName());

        ActivityNationalityNew form = Robolectric.buildActivity(ActivityNationalityNew.class, started).setup().get();
        // With a name but no short name, the short-name message appears; below, a one-space name
        // gives the name message although the short name is still empty, so the name is checked
        // first and blank text counts as empty.
        type(form, R.id.et_name, "Japan");
        pause();
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("国家简称不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, " ");
        pause();
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("国家名称不能为空", ShadowToast.getTextOfLatestToast());

        type(form, R.id.et_name, "Japan");
        type(form, R.id.et_shortname, "JP");
        type(form, R.id.et_name_cn, "日本");
        type(form, R.id.et_capital, "Tokyo");
        pause();
        // With all four fields filled the save succeeds and the form finishes by itself;
        // waitForToast and waitFor poll for that outcome instead of reading it right after the
        // click.
        form.findViewById(R.id.tv_save).performClick();
        waitForToast("新增国家信息成功");
        waitFor(form::isFinishing);
        // The saved record is found under the hash of its name, the same key insert uses, and it
        // has type 2.
        Nationality saved = new NationalityUtil(context).findById(DeviceUtils.md5Upper("Japan"));
        assertEquals(Integer.valueOf(2), saved.getType());
        assertEquals("JP", saved.getShortName());
        assertEquals("Tokyo", saved.getCapital());

        // The picker, still open behind the form, refreshes to show the new row; waiting here
        // keeps row(list, "Japan") from running before that row exists.
        waitFor(() -> entries(list) == 1);
        List<String> heard = new ArrayList<>();
        // The receiver records each nationalityId it hears, so the broadcast can be checked next
        // to the activity result.
        DalvoRoBroadcastManager.Receiver<Object> receiver = (c, intent, data) -> heard.add(intent.getStringExtra("nationalityId"));
        DalvoRoBroadcastManager.getInstance(context).registerReceiver(receiver,
                "com.talretra.everydayenglish.common.ACTION_SELECTED_NATIONALITY");
        // One click both sets the picker's result intent and sends the selected-nationality
        // broadcast, and each carries the saved id.
        row(list, "Japan").performClick();
        assertEquals(saved.getNationalityId(), shadowOf(list).getResultIntent().getStringExtra("nationalityId"));
        assertEquals(saved.getNationalityId(), heard.get(0));
        // Unregistered right away so later code cannot add to heard.
        DalvoRoBroadcastManager.getInstance(context).unregisterReceiver(receiver);

        // A second form with the same name but short name JPN is refused as already existing, so a
        // different short name does not make a new entry.
        ActivityNationalityNew again = Robolectric.buildActivity(ActivityNationalityNew.class).setup().get();
        type(again, R.id.et_name, "Japan");
        type(again, R.id.et_shortname, "JPN");
        pause();
        again.findViewById(R.id.tv_save).performClick();
        assertEquals("该国家信息已经存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerSearchesByKeyword() {
        // Each pair is an English name and its translation; the search below uses only a
        // translation.
        for (String[] n : new String[][] {{"Germany", "德国"}, {"Greece", "希腊"}, {"Italy", "意大利"}}) {
            insert(n[0], n[1]);
        }
        ActivityNationality list = Robolectric.buildActivity(ActivityNationality.class).setup().get();
        waitFor(() -> entries(list) == 3);
        // Typing Greece's translated name cuts three rows to one, so the keyword is matched
        // against the translated name as well.
        type(list, R.id.et_key, "希腊");
        waitFor(() -> entries(list) == 1);
        row(list, "Greece").performClick();
        assertEquals(DeviceUtils.md5Upper("Greece"), shadowOf(list).getResultIntent().getStringExtra("nationalityId"));
    }

    @Test
    public void searchTypedWhileTheNextPageLoadsRunsWhenItEnds() {
        // The format pads the number, giving Land 01 to Land 45; with Greece that makes 46 rows,
        // more than the first 20 the wait below expects, so a further page load can still be
        // running when the search is typed.
        for (int i = 1; i <= 45; i++) {
            insert(String.format("Land %02d", i), "国家");
        }
        insert("Greece", "希腊");
        ActivityNationality list = Robolectric.buildActivity(ActivityNationality.class).setup().get();
        waitFor(() -> entries(list) >= 20);
        settle();
        // The keyword is lower case while the row reads Greece, so the match ignores case;
        // afterwards only the search's one row remains, so the page load running while it was
        // typed adds no rows of its own.
        searchDuringPageLoad(list, "greece");
        settle();
        assertEquals(1, entries(list));
        row(list, "Greece").performClick();
        assertEquals(DeviceUtils.md5Upper("Greece"), shadowOf(list).getResultIntent().getStringExtra("nationalityId"));
    }
}
