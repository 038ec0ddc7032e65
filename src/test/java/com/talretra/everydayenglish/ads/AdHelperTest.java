package com.talretra.everydayenglish.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.entity.ADStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void forgetAdStatus() {
        AdManager.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(activity), null);
    }

    @Test
    public void adRequestWithNoAdToGiveHidesItsContainer() {
        ADStatus status = new ADStatus();
        status.admobStatus = ADStatus.STATUS_ENABLE;
        status.admobWeight = "100";
        AdManager.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(activity), status);
        FrameLayout container = new FrameLayout(activity);

        AdHelper.createAd(activity, container);
        shadowOf(Looper.getMainLooper()).idle();

        // The network answered "no ad", and the list ad's container is closed.
        assertEquals(View.GONE, container.getVisibility());
    }
}
