/*
 * Loads and shows one full-screen ad as soon as an AdLoader is constructed, unless a random sample
 * skips it. The constructor reads the current ADStatus from AdManager and picks a network
 * (Tencent, Google or the TT SDK), then randomly picks a format within it. Each load method builds
 * an SDK object, registers a listener and starts loading, and that listener shows the ad once it
 * is ready. On a load error each listener may load one ad from another network, under the
 * conditions noted at each handler, and the shared fallbackUsed flag gates those retries.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdLoader {
    /**
     * Shared by every listener. The Tencent and TT error handlers set it before loading a
     * fallback, and every error handler checks it before loading one.
     */
    private boolean fallbackUsed = false;
    private Activity activity;
    /**
     * Holds the most recent Tencent interstitial or full-screen ad. Both load methods assign it,
     * and their listeners read this field rather than a local, so they act on whichever ad was
     * created last.
     */
    private UnifiedInterstitialAD interstitialAd;
    private RewardVideoAD rewardAd;
    private InterstitialAd googleInterstitial;
    private RewardedVideoAd googleRewardAd;

    public AdLoader(Activity activity) {
        // With the defaults 10 and 10 the sampling check always passes, since a remainder modulo
        // 10 stays below 10.
        this(activity, 10, 10);
    }

    public AdLoader(Activity activity, int sampleRate, int sampleLimit) {
        this(activity, sampleRate, sampleLimit, false);
    }

    /**
     * showToast only decides whether the loading toast appears.
     */
    public AdLoader(Activity activity, int sampleRate, int sampleLimit, boolean showToast) {
        this.activity = activity;
        // A random number in [0,1000) is reduced modulo sampleRate and compared with sampleLimit.
        // With sampleRate 10 and sampleLimit 3, a remainder of 7.2 exceeds 3 and returns without
        // loading, so only the activity is stored.
        if ((Math.random() * 1000) % sampleRate > sampleLimit) {
            return;
        }
        // Only the first enabled network in the order Tencent, Google, TT is used. A null status
        // or a closed state loads nothing.
        ADStatus adStatus = AdManager.getAdStatus();
        if (adStatus != null) {
            if (adStatus.isCreateTXAD()) {
                // txad lies in [0,5). Above 3 (e.g. 4.2) loads an interstitial, above 1 up to 3
                // (e.g. 2.0) loads the full-screen ad, and 0 to 1 loads the rewarded video,
                // roughly a 40/40/20 split.
                double txad = (Math.random() * 100) % 5;
                AppLog.info("MyADAlert", "创建腾讯: " + txad);
                if (txad > 3) {
                    loadTencentInterstitial();
                } else if (txad > 1) {
                    loadTencentFullScreen();
                } else {
                    loadTencentReward();
                }
                // The toast appears right after loading starts, before any ad has arrived.
                if (showToast) {
                    showLoadingToast();
                }
            } else if (adStatus.isCreateGoogleAD()) {
                double googlead = (Math.random() * 100) % 2;
                AppLog.info("MyADAlert", "创建谷歌:" + googlead);
                if (googlead > 0) {
                    loadGoogleInterstitial();
                } else {
                    loadGoogleReward();
                }
                if (showToast) {
                    showLoadingToast();
                }
            } else if (adStatus.isCreateTTAD()) {
                // Same split as the Tencent branch: above 3 gives an interstitial, above 1 gives
                // full screen, anything else gives a rewarded video.
                double ttad = (Math.random() * 100) % 5;
                AppLog.info("MyADAlert", "创建头条: " + ttad);
                if (ttad > 3) {
                    loadTTInteraction();
                } else if (ttad > 1) {
                    loadTTFullScreen();
                } else {
                    loadTTReward();
                }
                if (showToast) {
                    showLoadingToast();
                }
            } else if (adStatus.isCloseAD()) {

            }
        }
    }

    /**
     * Builds a Tencent unified interstitial on one of two position IDs, applies video options and
     * starts loading. The listener shows the ad as a half-screen popup.
     */
    public void loadTencentInterstitial() {
        String spotID;
        double pick = (Math.random() * 1000) % 2;
        if (pick > 0) {
            spotID = "YOUR_GDT_INTERSTITIAL_POS_ID_A";
        } else {
            spotID = "YOUR_GDT_INTERSTITIAL_POS_ID_B";
        }
        interstitialAd = new UnifiedInterstitialAD(
                activity, spotID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                AppLog.info("接收到广告");
                // Non-video ads are shown as soon as they arrive, while native video ones wait for
                // onVideoCached so playback starts from the cache.
                if (interstitialAd != null && interstitialAd.isValid()
                        && interstitialAd.getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                    interstitialAd.showAsPopupWindow(); // 半屏插页广告
                }
            }

            @Override
            public void onVideoCached() {
                // If the ad is no longer valid once its video has cached, a Tencent rewarded video
                // is loaded instead.
                if (interstitialAd != null && interstitialAd.isValid()) {
                    interstitialAd.showAsPopupWindow();
                } else {
                    loadTencentReward();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                AppLog.info("MyADAlert", "onError, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
                ADStatus adStatus = AdManager.getAdStatus();
                // Falls back to a Google interstitial only when the error code is not 3001, Google
                // ads are enabled and no fallback has run yet. Setting the flag first stops any
                // other listener from starting a second fallback.
                if (adError.getErrorCode() != 3001
                        && adStatus != null && adStatus.isCreateGoogleAD()) {
                    if (!fallbackUsed) {
                        AppLog.info("加载激励视频失败,尝试加载弹框");
                        fallbackUsed = true;
                        loadGoogleInterstitial();
                    }
                }
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }
            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
            }

        });
        // Videos autoplay muted under every network condition and play with sound on the detail
        // page. The duration bounds 5 and 60 limit which videos this slot accepts.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)//自动播放时为静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)//自动播放策略
                .setDetailPageMuted(false)//视频详情页播放时音频开启
                .build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setMinVideoDuration(5);
        interstitialAd.setMaxVideoDuration(60);
        interstitialAd.loadAD(); // 加载广告
    }

    /**
     * Same flow as the interstitial but on the full-screen slot: loadFullScreenAD fetches the ad
     * and onADReceive shows it over the activity.
     */
    public void loadTencentFullScreen() {
        interstitialAd = new UnifiedInterstitialAD(activity, "YOUR_GDT_FULLSCREEN_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                AppLog.info("广告加载成功 ！");
                if (interstitialAd.isValid()) { //广告有效
                    interstitialAd.showFullScreenAD(activity);
                }
            }

            @Override
            public void onVideoCached() {
                //下载缓存完毕
            }

            @Override
            public void onNoAD(AdError adError) {
                AppLog.info("MyADAlert",
                        String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                                adError.getErrorCode(), adError.getErrorMsg()));
                ADStatus adStatus = AdManager.getAdStatus();
                // Same fallback rule as the interstitial: the error is not 3001, Google is enabled
                // and no fallback has been used.
                if (adError.getErrorCode() != 3001 && adStatus != null && adStatus.isCreateGoogleAD()) {
                    if (!fallbackUsed) {
                        fallbackUsed = true;
                        AppLog.info("MyADAlert", "腾讯弹框失败,加载谷歌");
                        loadGoogleInterstitial();
                    }
                }
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
            }
        });
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)//自动播放时为静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)//自动播放策略
                .setDetailPageMuted(false)//视频详情页播放时音频开启
                .build();
        interstitialAd.setVideoOption(option);
        interstitialAd.setMinVideoDuration(5);
        interstitialAd.setMaxVideoDuration(60);
        interstitialAd.loadFullScreenAD(); // 加载全屏广告
    }

    /**
     * Loads a Tencent rewarded video. It is shown from onVideoCached, not from onADLoad.
     */
    public void loadTencentReward() {
        rewardAd = new RewardVideoAD(activity, "YOUR_GDT_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {

            @Override
            public void onADExpose() {
            }

            @Override
            public void onADShow() {
            }

            @Override
            public void onReward(Map<String, Object> map) {

            }

            @Override
            public void onADClick() {
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
            }

            @Override
            public void onADLoad() {
                // onVideoCached compares getExpireTimestamp with SystemClock.elapsedRealtime, so
                // adding its distance from elapsedRealtime to the wall clock turns it into a date.
                // For example, an expiry 1,800,000 ms past elapsedRealtime logs a time 30 minutes
                // from now.
                AppLog.info("MyADAlert", "load ad success ! "
                        + "expireTime = " + new Date(System.currentTimeMillis()
                        + rewardAd.getExpireTimestamp() - SystemClock.elapsedRealtime())
                        + " eCPM = " + rewardAd.getECPM() + " , eCPMLevel = " + rewardAd
                        .getECPMLevel());
            }

            @Override
            public void onError(AdError error) {
                AppLog.info("MyADAlert",
                        String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                                error.getErrorCode(), error.getErrorMsg()));
                ADStatus adStatus = AdManager.getAdStatus();
                // Same fallback rule as the Tencent interstitial listener.
                if (error.getErrorCode() != 3001 && adStatus != null && adStatus.isCreateGoogleAD()) {
                    if (!fallbackUsed) {
                        AppLog.info("加载激励视频失败,尝试加载弹框");
                        fallbackUsed = true;
                        loadGoogleInterstitial();
                    }
                }
            }

            @Override
            public void onVideoCached() {
                // Shows only an ad not yet shown that has more than 1000 ms left before expiry.
                // Otherwise a fresh rewarded video is loaded.
                if (rewardAd != null && !rewardAd.hasShown() && SystemClock.elapsedRealtime() < (rewardAd
                        .getExpireTimestamp() - 1000)) {
                    rewardAd.showAD(activity);
                } else {
                    loadTencentReward();
                }
            }
        }, false);
        rewardAd.loadAD();
    }

    /**
     * Loads a Google interstitial with the unit ID from AdManager and shows it once loaded.
     */
    public void loadGoogleInterstitial() {
        googleInterstitial = new InterstitialAd(activity);
        googleInterstitial.setAdUnitId(AdManager.getInterstitialAdUnitId());
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (googleInterstitial.isLoaded()) { //如果广告加载完成，展示广告
                    googleInterstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ADStatus adStatus = AdManager.getAdStatus();
                // Falls back to a Tencent rewarded video unless the failure is a network error,
                // Tencent ads are disabled or a fallback has already run. fallbackUsed is only
                // read here, so the Tencent rewarded listener decides whether any further fallback
                // happens.
                if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR
                        && adStatus != null && adStatus.isCreateTXAD()) {
                    if (!fallbackUsed) {
                        AppLog.info("谷歌弹框失败,尝试加载腾讯");
                        loadTencentReward();
                    }
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequest);
    }

    public void loadGoogleReward() {
        // MobileAds hands back the shared rewarded-video instance, so each call replaces the
        // listener set on it.
        googleRewardAd = MobileAds.getRewardedVideoAdInstance(activity);
        googleRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (googleRewardAd.isLoaded()) { //加载成功后执行
                    googleRewardAd.show();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                ADStatus adStatus = AdManager.getAdStatus();
                // Same rule as the Google interstitial: not a network error, Tencent enabled and
                // no fallback used yet.
                if (errorCode != AdRequest.ERROR_CODE_NETWORK_ERROR
                        && adStatus != null && adStatus.isCreateTXAD()) {
                    if (!fallbackUsed) {
                        AppLog.info("谷歌弹框失败,尝试加载腾讯");
                        loadTencentReward();
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
        googleRewardAd.loadAd("YOUR_ADMOB_REWARDED_VIDEO_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * Requests one TT interaction express ad, renders the first one returned and shows it once
     * rendering succeeds.
     */
    public void loadTTInteraction() {
        AdManager.TTInteractionSlot ttSlot = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttSlot.getCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any TT error moves to a Tencent interstitial once and marks the fallback as
                // used.
                if (!fallbackUsed) {
                    AppLog.info("头条弹框失败,尝试加载腾讯:" + code + " " + message);
                    fallbackUsed = true;
                    loadTencentInterstitial();
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list ends the flow with no fallback.
                if (list == null || list.size() == 0) {
                    return;
                } else {
                    TTNativeExpressAd expressAd = list.get(0);
                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {

                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderFail(View view, String message, int code) {

                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // Showing waits for a successful render; a failed render shows
                            // nothing.
                            expressAd.showInteractionExpressAd(activity);
                        }
                    });
                    expressAd.render();
                }
            }
        });
    }

    /**
     * The listener keeps the loaded ad in its own field because loading and caching arrive in two
     * callbacks. onFullScreenVideoCached relies on onFullScreenVideoAdLoad having run first.
     */
    public void loadTTFullScreen() {
        AdManager.TTFullScreenSlot ttSlot = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttSlot.getCodeId())
                .build();
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            TTFullScreenVideoAd fullScreenVideoAd;

            @Override
            public void onError(int code, String message) {
                // A TT error falls back to the Tencent full-screen ad once.
                if (!fallbackUsed) {
                    AppLog.info("头条弹框失败,尝试加载腾讯:" + code + " " + message);
                    fallbackUsed = true;
                    loadTencentFullScreen();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                this.fullScreenVideoAd = ttFullScreenVideoAd;
            }

            @Override
            public void onFullScreenVideoCached() {
                this.fullScreenVideoAd.showFullScreenVideoAd(activity);
            }
        });
    }

    /**
     * Same load-then-cache flow as the full-screen method, for a TT rewarded video.
     */
    public void loadTTReward() {
        AdManager.TTRewardSlot ttSlot = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttSlot.getCodeId())
                .build();
        TTAdSdk.getAdManager().createAdNative(activity)
                .loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            TTRewardVideoAd rewardVideoAd;

            @Override
            public void onError(int code, String message) {
                // A TT rewarded failure also falls back to the Tencent full-screen ad, not to a
                // Tencent rewarded video.
                if (!fallbackUsed) {
                    AppLog.info("头条弹框失败,尝试加载腾讯:" + code + " " + message);
                    fallbackUsed = true;
                    loadTencentFullScreen();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                this.rewardVideoAd = ttRewardVideoAd;
            }

            @Override
            public void onRewardVideoCached() {
                this.rewardVideoAd.showRewardVideoAd(activity);
            }
        });
    }

    /**
     * The constructor calls this only when showToast is true.
     */
    public void showLoadingToast() {
        Toast.makeText(activity, "感谢您的支持 广告加载中...", Toast.LENGTH_SHORT).show();
    }
}
