/*
 * Places a banner ad in a host container and keeps the container's visibility in step with the ad.
 * All work runs through one Handler. Banners are built by a BannerHolder, which picks a network
 * from AdManager's ADStatus or from a time-based split and adds that network's view, while the SDK
 * listeners post show or hide messages. The first failure of any network adds one other network's
 * banner, guarded by the shared bannerFailed flag. Instances come from the constructors or from
 * Builder, which can add a delay and random sampling or turn off visibility toggling.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.util.DeviceUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Fills a container with one network's banner, followed by another network's when that one fails,
 * and shows or hides the container as ads load or fail. Message 1 rebuilds the banner, 2 makes the
 * container visible, and 3 hides it.
 */
public class BannerAd {
    /**
     * The holder currently placed in the container. Message 1 tears it down before building a new
     * one.
     */
    private BannerHolder holder;
    private Activity activity;
    private ViewGroup container;
    /**
     * When false, messages 2 and 3 are ignored and the caller controls the container's visibility.
     */
    private boolean autoToggle = true;
    /**
     * Set by the first failing banner, so this BannerAd adds at most one cross-network fallback
     * banner. It is never reset, not even when the banner is rebuilt.
     */
    private boolean bannerFailed = false;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the BannerAd. That thread must own the container, because the messages change its views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A missing activity or container skips the build. Any exception from removing
                    // or building is caught and ignored.
                    try {
                        if (activity == null) {
                            break;
                        }
                        if (container == null) {
                            break;
                        }
                        if (holder != null) {
                            holder.removeBanner();
                        }
                        holder = new BannerHolder(activity, container);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    if (autoToggle) {
                        if (container.getVisibility() != View.VISIBLE) {
                            container.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3:
                    if (autoToggle) {
                        if (container.getVisibility() != View.GONE) {
                            container.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
            return true;
        }
    });

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds at once through message 1, with toggling left on.
     */
    public BannerAd(Activity activity, View container) {
        this.activity = activity;
        this.container = (ViewGroup) container;
        handler.sendEmptyMessage(1);
    }

    public BannerAd(Activity activity, View container, long delayMs, int sampleRate, int sampleLimit) {
        this.activity = activity;
        this.container = (ViewGroup) container;
        // Sampling here runs the opposite way from AdLoader: the banner is scheduled only when the
        // remainder is below sampleLimit. With sampleRate 10 and sampleLimit 3, a remainder of 2.5
        // schedules it after delayMs and 7.2 never builds one.
        if ((Math.random() * 1000) % sampleRate < sampleLimit) {
            handler.sendEmptyMessageDelayed(1, delayMs);
        }
    }

    /**
     * Creates a Tencent banner with a refresh interval of 30 and starts loading it. The view is
     * returned before any ad arrives.
     */
    private ViewGroup createTencentBanner() {
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, "YOUR_GDT_BANNER_POS_ID",
                new UnifiedBannerADListener() {
                    @Override
                    public void onADReceive() {
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        AppLog.info("广点通错误: ", String.format("%1$d:%2$s", adError.getErrorCode(), adError.getErrorMsg()));
                        // Error 3001 hides the container. Any other error adds a Google banner,
                        // but only on the first failure.
                        if (adError.getErrorCode() == 3001) {
                            handler.sendEmptyMessage(3);
                        } else {
                            if (!bannerFailed) {
                                bannerFailed = true;
                                // The fallback view goes straight into the container, beside
                                // holder.view rather than replacing it.
                                container.addView(createGoogleBanner());
                            }
                        }
                    }

                    @Override
                    public void onADClosed() {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
        bannerView.setRefresh(30);
        bannerView.loadAD();
        return bannerView;
    }

    /**
     * SMART_BANNER sizes the ad to the screen width, and the unit ID comes from AdManager.
     */
    private ViewGroup createGoogleBanner() {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AdManager.getBannerAdUnitId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { // 显示
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.info("admob_error", String.format("%1$d", errorCode));
                // A network error hides the container. Other errors add a Tencent banner once, so
                // a Tencent failure followed by a Google failure stops after one fallback.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) { // 隐藏
                    handler.sendEmptyMessage(3);
                } else {
                    if (!bannerFailed) {
                        bannerFailed = true;
                        container.addView(createTencentBanner());
                    }
                }
            }

            @Override
            public void onAdClosed() { //隐藏
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * The slot is given in pixels (1080 by 162) and converted to dp for the express size. The
     * empty LinearLayout returned here receives the rendered view later.
     */
    private ViewGroup createTTBanner() {
        AdManager.NativeSlotFactory.NativeSlot adSlot =
                new AdManager.NativeSlotFactory.NativeSlot("YOUR_CSJ_BANNER_CODE_ID", 1080.0, 162.0);
        LinearLayout adContainer = new LinearLayout(activity);
        adContainer.setLayoutParams(new FrameLayout.LayoutParams(adSlot.width, adSlot.height));

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adSlot.slotId).setSupportDeepLink(true).setAdCount(1)
                .setExpressViewAcceptedSize(DeviceUtils.pxToDpInt(activity, adSlot.width), DeviceUtils.pxToDpInt(activity, adSlot.height))
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                AppLog.info("头条Banner广告错误:" + code + " " + message);
                // A TT error falls back to a Tencent banner once.
                if (!bannerFailed) {
                    bannerFailed = true;
                    container.addView(createTencentBanner());
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0) {
                    return;
                }

                TTNativeExpressAd expressAd = list.get(0);
                // The express banner rotates every 30,000 ms.
                expressAd.setSlideIntervalTime(30 * 1000);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        AppLog.info("穿山甲Banner渲染成功:(" + width + "*" + height + ")");
                        // Only a successful render shows the container and fills the placeholder
                        // with the ad view at full size; a render failure hides the container.
                        handler.sendEmptyMessage(2);
                        adContainer.setBackgroundColor(Color.WHITE);
                        adContainer.addView(view, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        handler.sendEmptyMessage(3);
                    }
                });
                expressAd.render();
            }
        });
        return adContainer;
    }

    /**
     * Optional settings are boxed so that null means unset. build always returns a BannerAd, but
     * schedules nothing without a container.
     */
    public static class Builder {
        Activity activity;
        ViewGroup container;
        Boolean autoToggle;
        Long delayMs;
        Integer sampleRate, sampleLimit;

        public Builder(Activity activity, ViewGroup container) {
            this.activity = activity;
            this.container = container;
        }

        public Builder setAutoToggle(Boolean autoToggle) {
            this.autoToggle = autoToggle;
            return this;
        }

        /**
         * Sampling applies only when both sampleRate and sampleLimit are set, and it passes when
         * the remainder is below sampleLimit. A passing or unsampled banner is built after delayMs
         * when that is set, and at once otherwise.
         */
        private void scheduleShow(BannerAd banner) {
            if (sampleRate != null && sampleLimit != null) {
                if (!((Math.random() * 1000) % sampleRate < sampleLimit)) {
                    return;
                }
                if (delayMs != null) {
                    banner.handler.sendEmptyMessageDelayed(1, delayMs);
                    return;
                }
            } else if (delayMs != null) {
                banner.handler.sendEmptyMessageDelayed(1, delayMs);
                return;
            }
            banner.handler.sendEmptyMessage(1);
        }

        public BannerAd build() {
            // Uses the activity-only constructor, so nothing is scheduled before the options are
            // applied.
            BannerAd banner = new BannerAd(activity);
            if (autoToggle != null) {
                banner.autoToggle = autoToggle;
            }
            if (container != null) {
                banner.container = container;
                // Scheduling is posted to the container's queue, so it runs on the UI thread after
                // build has returned.
                banner.container.post(() -> Builder.this.scheduleShow(banner));
            }
            return banner;
        }
    }

    /**
     * Owns one banner view in the parent. Message 1 replaces the whole holder instead of reloading
     * its view.
     */
    class BannerHolder {
        Activity activity;
        ViewGroup parent;
        ViewGroup view;

        public BannerHolder(Activity activity, ViewGroup container) {
            this.activity = activity;
            this.parent = container;
            this.parent.addView(this.view = chooseAdView());
            // View.addOnAttachStateChangeListener exists from API 12 (HONEYCOMB_MR1) onward, so
            // older devices skip this cleanup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // Once the banner leaves the window, pending build and visibility messages
                        // are dropped so none of them act on the detached layout.
                        handler.removeMessages(1);
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                    }
                });
            }
        }

        // 在这里选择广告平台
        private ViewGroup chooseAdView() {
            // An explicit status wins in the order Tencent, TT, Google, and a closed status gives
            // an empty FrameLayout. A null status, or one with no flag set, falls through to the
            // time-based split.
            ADStatus adStatus = AdManager.getAdStatus();
            if (adStatus != null) {
                if (adStatus.isCreateTXAD()) {
                    return createTencentBanner();
                } else if (adStatus.isCreateTTAD()) {
                    return createTTBanner();
                } else if (adStatus.isCreateGoogleAD()) {
                    return createGoogleBanner();
                } else if (adStatus.isCloseAD()) {
                    return new FrameLayout(activity);
                }
            }
            // 默认分成
            try {
                // The current milliseconds modulo 5 picks the network: 0, 2 or 3 gives Tencent
                // (three in five), 4 gives TT and 1 gives Google. For example, a time ending in 7
                // gives 2 and a Tencent banner.
                int random = (int) (System.currentTimeMillis() % 5);
                switch (random) {
                    case 0:
                    case 2:
                    case 3:
                        return createTencentBanner();
                    case 4:
                        return createTTBanner();
                    default:
                        return createGoogleBanner();
                }
            } catch (Exception e) {
                // Any exception while creating a view yields an empty FrameLayout.
                return new FrameLayout(activity);
            }
        }

        /**
         * Does nothing when the holder has no parent or view. Otherwise it detaches the view,
         * clears pending messages and destroys Tencent and Google views. The TT placeholder is a
         * LinearLayout, so it is only removed.
         */
        public void removeBanner() {
            if (parent != null && view != null) {
                parent.removeView(view);
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.removeMessages(3);
                if (view instanceof UnifiedBannerView) {
                    ((UnifiedBannerView) view).destroy();
                }
                if (view instanceof AdView) {
                    ((AdView) view).destroy();
                }
            }
        }
    }
}
