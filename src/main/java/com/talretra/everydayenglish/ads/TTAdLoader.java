/*
 * Loads ads from the TT SDK. It either fills a container with one of three list-ad kinds, or shows
 * a splash ad and reports through SplashListener. loadAd stores the container and requestAd posts
 * message 1 to a handler. The handler checks the TT flag from AdManager and picks a draw, feed or
 * banner ad at random. Draw and feed ads share one expressAd field: the kept ad is destroyed when
 * another one replaces it or when a render fails. The splash path needs only the activity and
 * never goes through the handler.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;
import com.talretra.everydayenglish.util.DeviceUtils;

import java.util.Iterator;
import java.util.List;

/**
 * TT广告模板
 *
 */
public class TTAdLoader {
    /**
     * Callbacks for loadSplashAd. onAdShown fires once the splash view is added. onAdFailed fires
     * on error or timeout. onAdDismissed fires when no view can be shown, and on click, skip or
     * countdown end.
     */
    public interface SplashListener {
        void onAdDismissed();
        void onAdFailed();
        void onAdShown();
    }

    /**
     * Needed by every load method, since each creates its ad native object from it and converts
     * pixel sizes with it.
     */
    private Activity activity;
    private ViewGroup container;
    /**
     * The latest draw or feed ad. Both paths write here, so a feed ad destroys a draw ad kept from
     * before, and the reverse.
     */
    private TTNativeExpressAd expressAd;


    /**
     * Bound to the looper of the constructing thread, so the load happens when the posted message
     * runs, after loadAd returns.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                ADStatus adStatus = AdManager.getAdStatus();
                //列表广告控制
                if (adStatus!=null && !adStatus.isCreateTTAD()){
                    // The flag is checked only here, not in the constructors, so a change after
                    // construction still stops the load. A null status lets it go on.
                    return true;
                }

                try {
                    if (null != activity) {
                        if (container == null) {
                            // A loader built with the one-argument constructor has no container
                            // until loadAd is called, so a message sent earlier does nothing.
                            return true;
                        }
                        // pick lies in [0,8). Above 5 loads a draw ad (about 3 in 8), above 3 up to 5
                        // a feed ad (about 2 in 8), and 3 or less a banner (about 3 in 8).
                        double pick = Math.random()*1000%8.0;
                        if (pick>5){
                            loadDrawAd();
                        }else if (pick>3){
                            loadFeedAd();
                        }else {
                            loadBannerAd();
                        }
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });

    public void requestAd() {
        // Each call posts a new message, so two calls start two loads into the same container.
        handler.sendEmptyMessage(1);
    }


    /**
     * Sets no container and sends no request; call loadAd or loadSplashAd afterwards.
     */
    public TTAdLoader(Activity activity){
        this.activity = activity;
    }
    public TTAdLoader(Activity activity, ViewGroup container){
        this.activity = activity;
        // Unlike TXAdLoader, this constructor reads no ADStatus and leaves the flag check to the
        // handler.
        loadAd(container);
    }


    public TTAdLoader(Activity activity, ViewGroup container,int sum,int percent){
        this.activity = activity;
        // random*1000 % sum lies in [0, sum). With sum 100 and percent 25, the load goes on for
        // draws up to 25, about a quarter of the time. A sum of 0 gives NaN, which is never
        // greater, so the ad loads.
        if (Math.random()*1000%sum>percent) return;
        loadAd(container);
    }



    //启动页广告
    public void loadSplashAd(View splashContainer,ViewGroup container, SplashListener listener) {
        // Requests a splash ad sized 1080 by 1920. The 3000 passed at the end is the load timeout
        // in milliseconds, and when it runs out onTimeout reports failure.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_SPLASH_CODE_ID")
                .setImageAcceptedSize(1080, 1920)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                AppLog.info("MyTTADView","onError:"+code+" "+message);
                // listener is called on every outcome, so it must not be null.
                listener.onAdFailed();
            }

            @Override
            public void onTimeout() {
                AppLog.info("MyTTADView","onTimeout");
                listener.onAdFailed();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd splashAd) {
                View view = splashAd.getSplashView();
                // splashContainer is hidden only when the ad view can be added. Otherwise
                // onAdDismissed tells the caller to move on at once.
                if (view!=null && container!=null){
                    splashContainer.setVisibility(View.GONE);
                    container.addView(view);
                    listener.onAdShown();
                }else {
                    listener.onAdDismissed();
                }
                // Click, skip and countdown end all close the splash through onAdDismissed, while
                // a show is only logged.
                splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AppLog.info("MyTTADView","开屏广告点击");
                        listener.onAdDismissed();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AppLog.info("MyTTADView","开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        AppLog.info("MyTTADView","开屏广告跳过");
                        listener.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        AppLog.info("MyTTADView","开屏广告倒计时结束");
                        listener.onAdDismissed();
                    }
                });
            }
        }, 3000);
    }



    public void loadAd(ViewGroup container){
        // The container is stored before the message is posted, because the handler and every
        // render callback read this field.
        this.container = container;
        requestAd();
    }



    public void loadBannerAd(){
        // The slot id and size come from AdManager's factory. The size is in pixels and is turned
        // into dp below, because the accepted express size is in dp.
        AdManager.NativeSlotFactory.NativeSlot nativeSlot = AdManager.NativeSlotFactory.getNativeSlot();
        int width = nativeSlot.width;
        int height = nativeSlot.height;


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(nativeSlot.slotId)
                //是否支持DeepLink
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望模板渲染的广告view的大小，单位dp
                .setExpressViewAcceptedSize(DeviceUtils.pxToDpInt(activity,width), DeviceUtils.pxToDpInt(activity,height))
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AppLog.info("头条Banner广告错误:"+code+" "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container as it is.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used. The slide interval set next is 30 seconds, written in
                // milliseconds.
                TTNativeExpressAd ad = ads.get(0);
                //广告轮播的时间间隔
                ad.setSlideIntervalTime(30*1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {

                    }

                    @Override
                    public void onAdShow(View view, int type) {

                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        AppLog.info("头条Banner渲染成功:("+width+"*"+height+")");
                        // The banner view is appended with a white background, and earlier
                        // children are not removed. It is not stored in expressAd, so later loads
                        // never destroy it.
                        container.setBackgroundColor(Color.WHITE);
                        container.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {

                    }
                });
                // Nothing appears until rendering succeeds and onRenderSuccess adds the view.
                ad.render();
            }
        });
    }



    public void loadDrawAd() {
        // Asks for one draw express ad whose accepted size is 1080 by 1920 pixels converted to dp.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_DRAW_CODE_ID")
                .setExpressViewAcceptedSize(DeviceUtils.pxToDpInt(activity,1080), DeviceUtils.pxToDpInt(activity,1920))
                .setAdCount(1)
                .build();
        TTAdSdk.getAdManager().createAdNative(activity).loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AppLog.info("头条Draw广告错误:"+code+" "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad in the list is used, and an empty list adds nothing.
                Iterator<TTNativeExpressAd> iterator = ads.iterator();
                if (iterator.hasNext()) {
                    TTNativeExpressAd ad = iterator.next();
                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderFail(View view, String message, int code) {
                            // A failed render destroys and clears whatever expressAd holds at that
                            // moment, so a later load does not destroy it twice.
                            if (expressAd!=null){
                                expressAd.destroy();
                                expressAd = null;
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (container.getVisibility()!=View.VISIBLE)
                                container.setVisibility(View.VISIBLE);
                            // Earlier children are removed so that only this ad stays in the
                            // container.
                            if (container.getChildCount()>0){
                                container.removeAllViews();
                            }

                            if (container==null || ad==null) return;
                            container.addView(ad.getExpressAdView());
                        }
                    });
                    // render() is called before the swap. The previous expressAd, if any, is
                    // destroyed, and this ad takes its place.
                    ad.render();
                    if (expressAd!=null){
                        expressAd.destroy();
                    }
                    expressAd = ad;
                }
            }
        });
    }





    public void loadFeedAd() {
        // Same flow as loadDrawAd but with the feed slot id and loadNativeExpressAd. Width is 1080
        // pixels in dp, and 0 is passed as the height.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_FEED_CODE_ID")//广告位ID
                .setExpressViewAcceptedSize(DeviceUtils.pxToDpInt(activity,1080), 0)//期望模板广告view的size,单位dp
                .setAdCount(1)//请求广告数量为1条
                .build();

        TTAdSdk.getAdManager().createAdNative(activity).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AppLog.info("头条Item广告错误:"+code+" "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is taken, as in the draw path.
                Iterator<TTNativeExpressAd> iterator = ads.iterator();
                if (iterator.hasNext()) {
                    TTNativeExpressAd ad = iterator.next();
                    ad.setCanInterruptVideoPlay(true);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderFail(View view, String message, int code) {
                            // Shares expressAd with the draw path, so a failed feed render can
                            // also clear a draw ad stored there.
                            if (expressAd!=null){
                                expressAd.destroy();
                                expressAd = null;
                            }
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if (container.getVisibility()!=View.VISIBLE)
                                container.setVisibility(View.VISIBLE);
                            // Clearing the container first keeps one ad in it, even when a banner
                            // or draw ad was added before.
                            if (container.getChildCount()>0){
                                container.removeAllViews();
                            }

                            if (container==null || ad==null) return;
                            container.addView(ad.getExpressAdView());
                        }
                    });
                    // The ad is kept after render() is called, and the one it replaces is
                    // destroyed.
                    ad.render();
                    if (expressAd!=null){
                        expressAd.destroy();
                    }
                    expressAd = ad;
                }
            }
        });
    }

}
