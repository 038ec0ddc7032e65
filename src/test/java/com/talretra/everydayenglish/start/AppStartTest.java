/*
 * Checks what application start-up alone leaves behind under Robolectric, which creates
 * MyApplication as the application. Start-up seeds default preferences for the visited quote, the
 * widget theme and its translation switch. It also sets an access flag in a private preferences
 * file and schedules one periodic job for AppJobService.
 */
package com.talretra.everydayenglish.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talretra.everydayenglish.common.AppJobService;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.common.MyApplication;
import com.talretra.everydayenglish.widget.ThemeWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What Android's creation of the process runs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void processStartSeedsPreferencesWidgetThemeAndSchedulesTheJob() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("c498b568c43da262602c5d0a1b750a01", AppPreferences.quoteIdVisit.getPreference(prefs));
        assertEquals(ThemeWidget.ThemeStyle.light_Theme, ThemeWidget.themePreference.getPreference(prefs));
        assertTrue(ThemeWidget.ThemeStyle.dark_Theme.showTranslate.getPreference(prefs));
        // This flag is kept in the separately named every_day_english file, not in the default
        // preferences.
        assertTrue(app.getSharedPreferences("every_day_english", Context.MODE_PRIVATE).getBoolean("isAccess", false));

        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one pending job exists, and it runs AppJobService.
        assertEquals(1, jobs.size());
        assertEquals(AppJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        // Returning false from onStartJob tells the job scheduler that no work is still running,
        // here even with null parameters.
        assertFalse(new AppJobService().onStartJob(null));
    }
}
