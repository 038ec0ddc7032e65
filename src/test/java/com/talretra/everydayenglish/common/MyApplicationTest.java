package com.talretra.everydayenglish.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startSetsUpTheSdks() {
        // The app's own Application ran its onCreate, SDK set-up included, without failing.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // Crash reporting was started by that set-up, under the app's id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
