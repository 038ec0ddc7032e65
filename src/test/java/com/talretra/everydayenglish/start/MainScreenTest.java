/*
 * Runs the launcher activity ActivityMain against a local StubServer and checks what a user sees.
 * This covers the first-start import and server sync, stepping between quotes, favourites and
 * notes, the screens its buttons and drawer open, the drawer's reading statistics and level, and
 * the home-screen widget's buttons. Each test starts the server on a free port and points the
 * server.url system property at it, then clears both afterwards. open covers the first start,
 * where the activity imports the bundled data itself; reopen imports the data first and waits for
 * the last-seen quote. Waiting is done by polling with real sleeps between looper idles, and
 * clicks are spaced 510 ms apart to pass the rapid-click filter.
 */
package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvoro.model.provider.UtilSQLContentProviderAnnotation;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.ActivityAuthorDetail;
import com.talretra.everydayenglish.activity.ActivityLevelDesc;
import com.talretra.everydayenglish.activity.ActivityMain;
import com.talretra.everydayenglish.activity.ActivityQuoteDetail;
import com.talretra.everydayenglish.activity.ActivitySearchQuote;
import com.talretra.everydayenglish.activity.ActivityWidgetSetter;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.common.UserLevel;
import com.talretra.everydayenglish.database.Quote;
import com.talretra.everydayenglish.util.AuthorUtil;
import com.talretra.everydayenglish.util.CategoryUtil;
import com.talretra.everydayenglish.util.DataImporter;
import com.talretra.everydayenglish.util.NationalityUtil;
import com.talretra.everydayenglish.util.QuoteDao;
import com.talretra.everydayenglish.widget.QuoteWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The launcher screen: start-up data, reading, the drawer statistics, the widget's ways in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * FIRST is the bundled quote shown first, and SECOND is what the next button brings up after
     * it.
     */
    private static final String FIRST = "A journey of a thousand miles begins with a single step.";
    private static final String SECOND = "Learning without thought is labor lost; thought without learning is perilous.";
    /**
     * Intent extra that tells ActivityMain which widget action to carry out; widgetClick checks
     * values 1 to 3, and a fresh activity is given 4.
     */
    private static final String RESUME_TYPE = "com.dalvoro.framework.common.RESUMT_TYPE";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private StubServer server;
    /**
     * Set by open or reopen and used by every helper that clicks or reads views.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which is read back through port().
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later test sees a dead address.
        System.clearProperty("server.url");
        server.stop();
    }

    @Test
    public void firstStartShowsTheBundledQuoteAndTakesTheServersData() {
        open(new Intent(app, ActivityMain.class));
        assertEquals(FIRST, text(R.id.tv_quote));
        // The label moves from the bundled v1.2.0 to v1.2.1 once the server's data is taken in, so
        // this wait marks the end of the sync.
        waitFor(() -> text(R.id.tvVersion).endsWith("词库版本 v1.2.1"));
        assertEquals("1.2.1", AppPreferences.dbVersionName.getPreference(prefs));
        // No id appears twice after the merge, so server rows that match bundled ones were not
        // inserted again.
        assertEachOnce(new CategoryUtil(app).listCategoryIds());
        assertEachOnce(new NationalityUtil(app).listNationalityIds());
        assertEachOnce(new AuthorUtil(app).listAuthorIds());
        assertEquals("Knowledge is power.", new QuoteDao(app).findByQuoteId("srv-q-0001").getContent());
        assertEquals("知识就是力量。", new QuoteDao(app).findByQuoteId("srv-q-0001").getContentTranslate());
    }

    @Test
    public void anUnreachableServerLeavesTheBundledDataAndItsVersion() {
        // With the server stopped first, every request from the screen fails.
        server.stop();
        open(new Intent(app, ActivityMain.class));
        // Two seconds of real time let the failed sync run its course before the checks.
        settle(2000);
        assertEquals(FIRST, text(R.id.tv_quote));
        assertTrue(text(R.id.tvVersion).endsWith("词库版本 v1.2.0"));
        // Still only the five bundled quotes.
        assertEquals(5, new QuoteDao(app).countAll());
    }

    @Test
    public void readerStepsThroughQuotesStarsOneWritesANoteAndTheVisitIsKept() {
        reopen(new Intent(app, ActivityMain.class));
        assertEquals("千里之行，始于足下。", text(R.id.tv_translate));
        click(R.id.iv_next);
        // The next quote is shown asynchronously, so the text is polled for.
        waitFor(() -> SECOND.equals(text(R.id.tv_quote)));
        assertEquals("学而不思则罔，思而不学则殆。", text(R.id.tv_translate));
        assertEquals("Confucius\n孔子", text(R.id.tv_author));
        click(R.id.iv_pre);
        waitFor(() -> FIRST.equals(text(R.id.tv_quote)));

        click(R.id.iv_favorite);
        assertTrue(main.findViewById(R.id.iv_favorite).isSelected());
        Quote first = new QuoteDao(app).findByQuoteId(AppPreferences.quoteIdVisit.getPreference(prefs));
        // isFavorite is a Short, so the expected value is boxed to compare equal.
        assertEquals(Short.valueOf((short) 1), first.getIsFavorite());

        click(R.id.iv_note);
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.edt_input)).setText("  One step at a time.  ");
        note.findViewById(R.id.tv_positive).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_note).getVisibility());
        assertTrue(text(R.id.tv_note).contains("One step at a time."));
        // The stored note has its surrounding spaces removed.
        assertEquals("One step at a time.", new QuoteDao(app).findByQuoteId(first.getQuoteId()).getContentNotes());

        // After the stored visit is cleared, two seconds of main-looper time are enough for the
        // screen to store the shown quote's id again and count the visit.
        AppPreferences.quoteIdVisit.putPreference(prefs, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(first.getQuoteId(), AppPreferences.quoteIdVisit.getPreference(prefs));
        assertTrue(new QuoteDao(app).findByQuoteId(first.getQuoteId()).getVisitCount() > 0);
    }

    @Test
    public void searchDetailAndDrawerEntriesOpenTheirScreens() {
        reopen(new Intent(app, ActivityMain.class));
        click(R.id.rl_search);
        assertEquals(ActivitySearchQuote.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_more);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityQuoteDetail.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the id of the quote on screen, the bundled one seeded as the
        // visit.
        assertEquals("c498b568c43da262602c5d0a1b750a01", detail.getStringExtra("quoteId"));
        click(R.id.rlWidget);
        assertEquals(ActivityWidgetSetter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The options menu's settings item opens the same widget setter as the drawer entry.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(ActivityWidgetSetter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_share);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.rlInsertJson);
        // The load reports its result in a toast some time later, so the toast text is polled for.
        waitFor(() -> "载入数据完成 已载入0条数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aQuoteWithoutIdHasNoDetailPage() {
        AppPreferences.quoteIdVisit.putPreference(prefs, "no-such-quote");
        reopen(new Intent(app, ActivityMain.class));
        // An unknown stored id makes the screen fall back to QuoteDao.defaultQuote.
        assertEquals(QuoteDao.defaultQuote.getContentTranslate(), text(R.id.tv_translate));
        click(R.id.iv_more);
        // With no real quote id, the detail button shows a toast instead of starting a screen.
        assertEquals("无效数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerShowsTheReadingStatisticsAndTheLevelTheyEarn() {
        reopen(new Intent(app, ActivityMain.class));
        click(R.id.iv_favorite);
        openDrawer();
        waitFor(() -> text(R.id.tvFavorite).equals("已收藏: 1条"));
        // With no visits yet, the score is 0 and the level is LEVEL0.
        assertEquals("阅读名言得分: 0分", text(R.id.tvLevel));
        assertEquals(UserLevel.LEVEL0.levelName, text(R.id.tvTitle));

        ContentValues visits = new ContentValues();
        // Setting visit_count to 20000 on every quote row (null selection) raises the score enough
        // for LEVEL2.
        visits.put("visit_count", 20000);
        app.getContentResolver().update(UtilSQLContentProviderAnnotation.getContentURI(Quote.class), visits, null, null);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        // The drawer is closed and opened again so it reads the changed statistics.
        openDrawer();
        waitFor(() -> text(R.id.tvTitle).equals(UserLevel.LEVEL2.levelName));
        // The earned level is also stored in preferences.
        assertEquals(UserLevel.LEVEL2, AppPreferences.level.getPreference(prefs));

        click(R.id.ivTitle);
        Intent levels = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityLevelDesc.class.getName(), levels.getComponent().getClassName());
        ActivityLevelDesc page = Robolectric.buildActivity(ActivityLevelDesc.class, levels).setup().get();
        LinearLayout list = page.findViewById(R.id.ll_levels);
        // The list has one child per UserLevel plus one more.
        assertEquals(1 + UserLevel.values().length, list.getChildCount());
        // The row at index 2 is checked against the LEVEL2 name, the level just earned.
        assertTrue(((TextView) ((LinearLayout) list.getChildAt(2)).getChildAt(1)).getText().toString().startsWith(UserLevel.LEVEL2.levelName));
    }

    @Test
    public void widgetButtonsOpenTheSetterTheDetailTheAuthorAndTheNoteEditor() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        reopen(new Intent(app, ActivityMain.class));
        // Places a QuoteWidget with its widget_quote layout; its views take clicks through
        // getViewFor.
        int id = widgets.createWidget(QuoteWidget.class, R.layout.widget_quote);

        // Each widget view opens ActivityMain with its own resume type, and the running screen
        // then starts the matching screen, here the setter.
        widgetClick(widgets, id, R.id.iv_setter, 1);
        assertEquals(ActivityWidgetSetter.class.getName(), nextStartedBy(main));

        widgetClick(widgets, id, R.id.tv_quote, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityQuoteDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("c498b568c43da262602c5d0a1b750a01", detail.getStringExtra("quoteId"));

        widgetClick(widgets, id, R.id.tv_author, 3);
        // The author screen starts only after a lookup, so its start is polled for.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityAuthorDetail.class.getName(), author.getComponent().getClassName());
        assertEquals(new QuoteDao(app).findByQuoteId("c498b568c43da262602c5d0a1b750a01").getContentAuthorId(), author.getStringExtra("id"));

        // With an unknown displayed id, the author lookup fails and a toast reports it.
        AppPreferences.quoteIdDisplay.putPreference(prefs, "no-such-quote");
        widgetClick(widgets, id, R.id.tv_author, 3);
        waitFor(() -> "获取名言作者信息失败".equals(ShadowToast.getTextOfLatestToast()));

        AppPreferences.quoteIdDisplay.putPreference(prefs, "c498b568c43da262602c5d0a1b750a01");
        // Type 4 goes straight to a new activity, which then shows the note editor dialog for the
        // displayed quote.
        ActivityMain fresh = Robolectric.buildActivity(ActivityMain.class,
                new Intent(app, ActivityMain.class).putExtra(RESUME_TYPE, 4)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_input) != null);
        assertEquals(FIRST, ((TextView) fresh.findViewById(R.id.tv_quote)).getText().toString().replace('\u00A0', ' '));
    }

    /** The first start: the screen imports the bundled data itself. */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        main = controller.get();
        // The activity imports the bundled data itself; the wait ends once dataImported is set,
        // and the settle lets the screen show the quote.
        waitFor(() -> AppPreferences.dataImported.isSet(prefs));
        settle(500);
    }

    /** A later start: the bundled data is in, the screen shows the quote last seen. */
    private void reopen(Intent intent) {
        // Importing beforehand sets dataImported, so the screen starts as on a later launch.
        DataImporter.importAssetData(app, prefs);
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        main = controller.get();
        String last = AppPreferences.quoteIdVisit.getPreference(prefs);
        Quote quote = new QuoteDao(app).findByQuoteId(last);
        // The expected text is the stored visit's quote if it exists, otherwise defaultQuote.
        String shown = (quote != null ? quote : QuoteDao.defaultQuote).getContent();
        waitFor(() -> shown.equals(text(R.id.tv_quote)));
    }

    /** The widget opens the app (a new task), and the running main screen acts on it when it comes back. */
    private void widgetClick(ShadowAppWidgetManager widgets, int id, int viewId, int resumeType) {
        widgets.getViewFor(id).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
        // The widget's start is recorded on the application's shadow, not on main's, so it is read
        // from there.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), opened.getComponent().getClassName());
        assertEquals(resumeType, opened.getIntExtra(RESUME_TYPE, -1));
        // Pausing and resuming the running screen runs its resume path after the widget click; the
        // checks that follow read what it did.
        controller.pause().resume();
    }

    private void openDrawer() {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    private String nextStartedBy(ActivityMain activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    /** Taps closer than 500 ms apart are dropped as rapid clicks, as on a device. */
    private void click(int id) {
        // 510 ms of real time puts each tap past the 500 ms gap.
        sleep(510);
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text shown; the quote's spaces are non-breaking on screen. */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString().replace('\u00A0', ' ');
    }

    private static void assertEachOnce(List<String> ids) {
        // Compares the count of distinct ids with the list size, with the list as the failure
        // message.
        assertEquals(ids.toString(), new HashSet<>(ids).size(), ids.size());
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Gives the condition at most fifteen seconds of real time, checked about every 50 ms
        // between looper idles.
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            while (!condition.call() && System.nanoTime() < end) {
                settle(50);
            }
            // Checking once more after the loop turns a timeout into an assertion failure.
            assertTrue(condition.call());
        } catch (Exception e) {
            // Only exceptions from the condition land here; a failed assertTrue is an Error and
            // passes through unchanged.
            throw new AssertionError(e);
        }
    }

    private static void settle(long millis) {
        // Runs what is queued, lets real time pass for work off the main looper, then runs what
        // that work posted.
        ShadowLooper.idleMainLooper();
        sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test rather than being swallowed.
            throw new AssertionError(e);
        }
    }
}
