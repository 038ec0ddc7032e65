/*
 * Tests the home-screen quote widget under Robolectric. Before each test, the bundled asset data
 * is imported and one QuoteWidget is placed through the shadow AppWidgetManager. Each test then
 * drives the widget by clicking views in its rendered layout, or by calling QuoteWidget's send
 * methods, and idles the main looper before asserting. The tests share state through the default
 * SharedPreferences (the displayed quote id, the theme and its settings) and through the quote
 * rows read with QuoteDao. They check rendered text, colour and visibility, stored counts and
 * favourites, and the intents the buttons start.
 */
package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityWidgetSetter;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.util.DataImporter;
import com.talretra.everydayenglish.util.QuoteDao;
import com.talretra.everydayenglish.widget.QuoteWidget;
import com.talretra.everydayenglish.widget.ThemeWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The home-screen widget as a launcher shows it and as its buttons drive it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Quote id expected in quoteIdDisplay after one step forward and one step back; it is compared
     * as a plain string.
     */
    private static final String FIRST = "c498b568c43da262602c5d0a1b750a01";

    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    /**
     * Widget id returned by createWidget; the helpers look up getViewFor(id) on every call rather
     * than keeping a view.
     */
    private int id;

    @Before
    public void placeWidget() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first test reads quote text right after setup with no click, so the data must be in
        // place before createWidget renders.
        DataImporter.importAssetData(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The shadow manager builds the provider and runs its update, so the widget already shows
        // a quote when the test starts.
        id = widgets.createWidget(QuoteWidget.class, R.layout.widget_quote);
    }

    @Test
    public void buttonsStepCountDisplaysToggleTheStarAndOpenTheApp() {
        QuoteDao dao = new QuoteDao(app);
        assertEquals("A journey of a thousand miles begins with a single step.", text(R.id.tv_quote));
        assertEquals("老子", text(R.id.tv_translate_author));

        // One step forward stores the new id in quoteIdDisplay, and that quote's display count
        // then reads 1.
        click(R.id.iv_next);
        String second = AppPreferences.quoteIdDisplay.getPreference(prefs);
        assertEquals(dao.findByQuoteId(second).getContent(), text(R.id.tv_quote));
        assertEquals(Long.valueOf(1), dao.findByQuoteId(second).getDisplayCount());
        click(R.id.iv_pre);
        assertEquals(FIRST, AppPreferences.quoteIdDisplay.getPreference(prefs));

        // Each tap flips the favourite flag of the shown quote: 1, then back to 0.
        click(R.id.iv_favorite);
        assertEquals(Short.valueOf((short) 1), dao.findByQuoteId(FIRST).getIsFavorite());
        click(R.id.iv_favorite);
        assertEquals(Short.valueOf((short) 0), dao.findByQuoteId(FIRST).getIsFavorite());

        // Drops activities queued earlier, so each getNextStartedActivity below returns the one
        // that click started.
        shadowOf(app).clearNextStartedActivities();
        // Each pair holds a view to tap and the RESUMT_TYPE extra expected on the ActivityMain
        // intent; the default of -1 would show a missing extra.
        int[][] buttons = {{R.id.iv_setter, 1}, {R.id.tv_quote, 2}, {R.id.tv_author, 3}, {R.id.iv_note, 4}};
        for (int[] button : buttons) {
            click(button[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("com.talretra.everydayenglish.activity.ActivityMain", started.getComponent().getClassName());
            assertEquals(button[1], started.getIntExtra("com.dalvoro.framework.common.RESUMT_TYPE", -1));
        }
    }

    @Test
    public void themeAndDisplaySettingChangesRerenderTheWidget() {
        ThemeWidget.themePreference.putPreference(prefs, ThemeWidget.ThemeStyle.dark_Theme);
        ThemeWidget.ThemeStyle.dark_Theme.showTranslate.putPreference(prefs, false);
        QuoteWidget.sendThemeChange(app);
        // Runs the work the send queued on the main looper before the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_quote)).getCurrentTextColor());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.tv_translate).getVisibility());

        // The reset clears the stored colour config, checked as null below, and brings back the
        // translation line.
        ThemeWidget.ThemeStyle.dark_Theme.resetTheme(prefs, app);
        QuoteWidget.sendThemeChange(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.tv_translate).getVisibility());
        assertNull(ThemeWidget.ThemeStyle.dark_Theme.colorConfig.getPreference(prefs));

        // Picks the id at index 4 and redraws through sendUpdateCurrent, with no click in between.
        String last = new QuoteDao(app).listQuoteIds().get(4);
        AppPreferences.quoteIdDisplay.putPreference(prefs, last);
        QuoteWidget.sendUpdateCurrent(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("To be, or not to be: that is the question.", text(R.id.tv_quote));
    }

    @Test
    public void setterSavesTheThemeAndRedrawsTheWidget() {
        ActivityWidgetSetter setter = Robolectric.buildActivity(ActivityWidgetSetter.class).setup().get();
        setter.findViewById(R.id.rb_dark).performClick();
        setter.findViewById(R.id.rb_translate_hide).performClick();
        // Idles 600 ms of looper time so the work posted by the two taps runs before the
        // assertions.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ThemeWidget.ThemeStyle.dark_Theme, ThemeWidget.themePreference.getPreference(prefs));
        assertEquals(View.GONE, setter.findViewById(R.id.tv_translate).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.tv_translate).getVisibility());
        assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(id).findViewById(R.id.tv_quote)).getCurrentTextColor());

        // The earlier taps were less than 500 ms ago in real time, so without this wait the reset
        // tap would be dropped.
        sleepPastRapidClick();
        setter.findViewById(R.id.tv_reset).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.tv_translate).getVisibility());
        assertTrue(((RadioButton) setter.findViewById(R.id.rb_translate_show)).isChecked());
    }

    /** Taps closer than 500 ms apart are dropped as rapid clicks, as on a device. */
    private static void sleepPastRapidClick() {
        try {
            // 510 ms clears the 500 ms window with a small margin.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than letting it go on after too short a wait.
            throw new AssertionError(e);
        }
    }

    private void click(int viewId) {
        // Looks the view up anew on each click, then idles so the click's work finishes before the
        // next assertion.
        widgets.getViewFor(id).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }
}
