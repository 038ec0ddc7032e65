/*
 * Checks the ad helpers under Robolectric when the chosen network answers with no ad. A list ad
 * hides its container, a banner leaves the fallback network's view beside its own, and every ad
 * path of each network runs without a crash. Each test stores an ADStatus with
 * AdManager.applyAdStatus in the default shared preferences before creating ads, then idles the
 * main looper so the no-ad callbacks run. The stored status outlives a test, so forgetAdStatus
 * writes null over it after each one.
 */
package com.talretra.everydayenglish.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.entity.ADStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * One activity, built through create, start and resume, hosts every ad view in a test.
     */
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void forgetAdStatus() {
        // Without this reset, the network one test enabled would still be stored for the next.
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
        // The no-ad answer is delivered on the main looper, so the looper must be idled before the
        // visibility check.
        shadowOf(Looper.getMainLooper()).idle();

        // The network answered "no ad", and the list ad's container is closed.
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void aBannerWithNoAdLeavesTheFallbackNetworksBannerInItsContainer() {
        // Tencent falls back to Google, and Google and TT fall back to Tencent.
        String[] networks = {"gdt", "tt", "admob"};
        // fallbacks[i] is the view class expected as the second child when networks[i] is the one
        // enabled network.
        Class<?>[] fallbacks = {AdView.class, UnifiedBannerView.class, UnifiedBannerView.class};
        for (int i = 0; i < networks.length; i++) {
            ADStatus status = new ADStatus();
            // Each pass enables one network and sets the other two statuses to null.
            status.gdtStatus = networks[i].equals("gdt") ? ADStatus.STATUS_ENABLE : null;
            status.ttStatus = networks[i].equals("tt") ? ADStatus.STATUS_ENABLE : null;
            status.admobStatus = networks[i].equals("admob") ? ADStatus.STATUS_ENABLE : null;
            // All three weights are equal, so the status fields are the only difference between
            // passes.
            status.gdtweight = status.ttWeight = status.admobWeight = "100";
            AdManager.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(activity), status);
            FrameLayout container = new FrameLayout(activity);

            new BannerAd(activity, container);
            shadowOf(Looper.getMainLooper()).idle();

            // The failed banner stays first; the fallback's view follows it.
            assertEquals(networks[i], 2, container.getChildCount());
            // The network name is the assertion message, so a failure names the pass that broke.
            assertEquals(networks[i], fallbacks[i], container.getChildAt(1).getClass());
        }
    }

    @Test
    public void everyAdPathOfEachNetworkEndsInNoAdWithoutACrash() {
        for (String network : new String[]{"gdt", "tt", "admob"}) {
            ADStatus status = new ADStatus();
            status.gdtStatus = network.equals("gdt") ? ADStatus.STATUS_ENABLE : null;
            status.ttStatus = network.equals("tt") ? ADStatus.STATUS_ENABLE : null;
            status.admobStatus = network.equals("admob") ? ADStatus.STATUS_ENABLE : null;
            status.gdtweight = status.ttWeight = status.admobWeight = "100";
            AdManager.applyAdStatus(PreferenceManager.getDefaultSharedPreferences(activity), status);
            FrameLayout list = new FrameLayout(activity);
            // The row is inflated with attachToRoot false, so list is only its layout parent, and
            // it reaches ItemHolderGGAD unattached.
            View row = LayoutInflater.from(activity).inflate(R.layout.gdt_express_ad, list, false);

            AdHelper.createAd(activity, list);
            AdHelper.createAdThrottled(activity, list, 1000, 1000);
            AdHelper.createAdWithFallback(activity, list, 0);
            AdHelper.createBannerAd(activity, new FrameLayout(activity));
            ItemHolderGGAD rowAd = new ItemHolderGGAD(activity, row);
            rowAd.setPosition(3);
            rowAd.loadAd();
            AdHelper.showDelayedAd(activity, 10, 10, true);
            // The toast is read straight after showDelayedAd, before any looper idling.
            assertEquals(network, "感谢您的支持 广告加载中...", ShadowToast.getTextOfLatestToast());
            // Every load and each network's one fallback answer "no ad" on the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
    }
}
