/*
 * Loads one unified native ad from the Google Mobile Ads SDK into a container, and serves as both
 * the load callback and the ad listener. A constructor checks the AdMob flag from AdManager,
 * stores the activity, container and closeOnFailure, and calls requestAd, which posts message 1 to
 * the handler. When the message runs, the handler checks the flag again, picks one of four ad unit
 * ids at random and starts the load. On success the container is shown and the ad is wrapped in a
 * NativeAdView, while failure or close hides the container when closeOnFailure is set. A
 * constructor that returns early leaves every field null, and no request is made.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.entity.ADStatus;

/**
 * 谷歌广告模板
 *
 */
public class GoogleAdLoader extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

    ViewGroup container;
    /**
     * Holds the NativeAdView of the latest loaded ad. It is destroyed when a newer ad arrives and
     * in onAdClosed.
     */
    NativeAdView adView;
    Activity activity;
    /**
     * When true, a failed load or a close hides the container with GONE. Both public constructors
     * without the flag pass true.
     */
    boolean closeOnFailure;


    /**
     * Handler(Callback) binds to the looper of the thread that builds this object, so the load
     * starts on a later pass of that looper, not inside the constructor.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                ADStatus adStatus = AdManager.getAdStatus();
                //列表广告控制
                if (adStatus!=null && !adStatus.isAdMobEnable()){
                    // The flag is read again when the message runs, so turning it off after
                    // construction still stops the load. A null status lets the load go on.
                    return true;
                }

                try {
                    if (null != activity) {
                        if (container == null) {
                            return true;
                        }
                        String adUnitId;


                        // (int)(random*1000) is 0 to 999, and mod 4 gives 0 to 3, each about a
                        // quarter of the time. The default label shares case 3, so adUnitId is
                        // assigned on every path.
                        switch ((int)(Math.random() * 1000) % 4) {
                            case 0:
                                adUnitId = "ca-app-pub-0000000000000000/YOUR_AD_UNIT_ID_1";
                                break;
                            case 1:
                                adUnitId = "ca-app-pub-0000000000000000/YOUR_AD_UNIT_ID_2";
                                break;
                            case 2:
                                adUnitId = "ca-app-pub-0000000000000000/YOUR_AD_UNIT_ID_3";
                                break;
                            default:
                            case 3:
                                adUnitId = "ca-app-pub-0000000000000000/YOUR_AD_UNIT_ID_4";
                                break;
                        }


                        // Video starts with sound, and these options are attached to the native ad
                        // request.
                        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
                        NativeAdOptions adOptions = new
                                NativeAdOptions.Builder().setVideoOptions(videoOptions).build();


                        com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(activity,adUnitId);
                        // This object is registered both as the unified native callback and as the
                        // AdListener, so load, failure, click and close all come back to this
                        // class.
                        adLoaderBuilder.forUnifiedNativeAd(GoogleAdLoader.this).withAdListener(GoogleAdLoader.this).withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());

                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });


    public GoogleAdLoader(Activity activity,ViewGroup container){
        // closeOnFailure defaults to true.
        this(activity,container,true);
    }


    public GoogleAdLoader(Activity activity,ViewGroup container,int total,int percent){
        this(activity,container,true,total,percent);
    }

    public GoogleAdLoader(Activity activity,ViewGroup container, boolean closeOnFailure){

        ADStatus adStatus = AdManager.getAdStatus();

        //列表广告控制
        if (adStatus!=null && !adStatus.isAdMobEnable()){
            // Returning here leaves container null, so requestAd is never called and none of the
            // callbacks below are reached.
            return;
        }

        this.activity = activity;
        this.container = container;
        this.closeOnFailure = closeOnFailure;
        requestAd();
    }


    public GoogleAdLoader(Activity activity,ViewGroup container, boolean closeOnFailure,int total,int percent){

        ADStatus adStatus = AdManager.getAdStatus();

        //列表广告控制
        if (adStatus!=null && !adStatus.isAdMobEnable()){
            return;
        }


        // Math.random()*1000 lies in [0,1000), so with total 1000 and percent 500 the load goes on
        // for values up to 500, about half the time. A total of 0 gives NaN, which is never
        // greater, so the ad always loads.
        if (Math.random()*1000%total > percent) return;

        this.activity = activity;
        this.container = container;
        this.closeOnFailure = closeOnFailure;
        requestAd();
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("LinQing","广告加载失败:errorCode="+errorCode);
        // container is set whenever a load was started, because requestAd only runs after the
        // constructor stores it.
        if (closeOnFailure) {
            if (container.getVisibility()!=View.GONE)
                container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClosed() {
        // Destroys the view made on load, and then hides the container only if closeOnFailure is
        // set.
        adView.destroy();
        if (closeOnFailure) {
            if (container.getVisibility()!=View.GONE)
                container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdClicked() {
        Log.i("LinQing","广告点击");
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
        if (null == nativeAd) return;
        // A second load replaces the first: the old NativeAdView is destroyed before the new one
        // is built into the same container.
        if (null != adView) adView.destroy();
        if (container.getVisibility() != View.VISIBLE)
            container.setVisibility(View.VISIBLE);
        // The third argument is 0 or 1 with about equal odds, since (int)(random*1000) is 0 to 999
        // and mod 2 splits it in half.
        adView = new NativeAdView(activity, container, (int) (Math.random()*1000)%2);
        adView.setNativeAd(nativeAd);
    }

    public void requestAd() {
        // With no container nothing is posted, so the handler's own null check is a second guard.
        if (null == container) return;
        handler.sendEmptyMessage(1);
    }
}
