/*
 * Loads one native express ad through NativeExpressAD into a container and takes all of its
 * callbacks itself. A constructor stores the activity and checks the TX flag from AdManager. If
 * the flag allows, loadAd stores the container and requestAd posts message 1 to the handler. The
 * handler checks the flag again, takes a position id from AdManager.GdtPosIdProvider and asks for
 * one full-width, auto-height ad. onADLoaded replaces any earlier view in the container: a video
 * ad is added once its video is cached, and any other ad right away.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Locale;

/**
 * 腾讯广告模板
 *
 */
public class TXAdLoader implements NativeExpressAD.NativeExpressADListener {
    /**
     * Created anew on every handled message, so it refers to the latest request only.
     */
    private NativeExpressAD nativeAd;
    /**
     * The view shown in the container. It is destroyed when the next ad arrives.
     */
    private NativeExpressADView adView;
    private ViewGroup container;
    private Activity activity;
    private boolean loading = false;



    /**
     * Built with the looper of the constructing thread, so the SDK load runs when the message is
     * handled, not inside the constructor.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                ADStatus adStatus = AdManager.getAdStatus();
                //列表广告控制
                if (adStatus!=null && !adStatus.isCreateTXAD()){
                    // The flag is read again when the message runs. A null status lets the load
                    // continue.
                    return true;
                }
                try {
                    if (null != activity) {
                        if (container == null) {
                            return true;
                        }
                        String adUnitId = AdManager.GdtPosIdProvider.getGdtPosId();
                        // FULL_WIDTH with AUTO_HEIGHT fits the ad to the container's width and
                        // lets the height follow the content.
                        nativeAd = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), adUnitId, TXAdLoader.this);
                        // Video length bounds of 5 and 60 are set before loadAD(1), which asks for
                        // a single ad.
                        nativeAd.setMinVideoDuration(5);
                        nativeAd.setMaxVideoDuration(60);
                        nativeAd.loadAD(1);
                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });


    public TXAdLoader(Activity activity,ViewGroup container){
        // activity is stored before the flag check, but container is stored only after it, so a
        // loader turned away here never sends a request.
        this.activity = activity;

        ADStatus adStatus = AdManager.getAdStatus();
        //广告控制
        if (adStatus!=null && !adStatus.isCreateTXAD()){
            return;
        }

        loadAd(container);
    }


    public TXAdLoader(Activity activity,ViewGroup container,int sum,int percent){
        this.activity = activity;

        ADStatus adStatus = AdManager.getAdStatus();
        if (adStatus!=null  && !adStatus.isCreateTXAD()){
            return;
        }

        // random*1000 % sum lies in [0, sum). With sum 1000 and percent 800, draws up to 800 go
        // on, so about 4 loads in 5. The TX flag is checked before this draw.
        if (Math.random()*1000%sum>percent) return;
        loadAd(container);
    }


    public void requestAd() {
        handler.sendEmptyMessage(1);
    }




    public void loadAd(ViewGroup container){
        this.container = container;
        requestAd();
    }


    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        // The previous view is destroyed and the container emptied before the new ad is taken.
        // This keeps one ad at a time in the container.
        if (null != adView) adView.destroy();
        if (container.getVisibility() != View.VISIBLE)
            container.setVisibility(View.VISIBLE);
        if (container.getChildCount()>0) container.removeAllViews();
        adView = ads.get(0);

        // A video ad waits for preloadVideo. onVideoCached then adds and renders it, so the
        // container stays visible but empty until the video is cached.
        if (adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            adView.setMediaListener(new NativeExpressMediaListener() {
                //视频预加载完成回调
                @Override
                public void onVideoCached(NativeExpressADView adView) {
                    // The parameter hides the adView field. It is the view that the SDK hands back
                    // for this video.
                    if (null != adView) {
                        // The container is cleared again, since something may have been added
                        // between onADLoaded and the end of caching.
                        if (container.getChildCount()>0)
                            container.removeAllViews();
                        container.addView(adView);
                        adView.render();
                    }
                }

                @Override
                public void onVideoInit(NativeExpressADView adView) {

                }

                @Override
                public void onVideoLoading(NativeExpressADView adView) {

                }

                @Override
                public void onVideoStart(NativeExpressADView adView) {

                }

                @Override
                public void onVideoPause(NativeExpressADView adView) {

                }

                @Override
                public void onVideoComplete(NativeExpressADView adView) {

                }

                @Override
                public void onVideoError(NativeExpressADView adView, AdError error) {

                }

                @Override
                public void onVideoPageOpen(NativeExpressADView adView) {

                }

                @Override
                public void onVideoPageClose(NativeExpressADView adView) {
                }

                @Override
                public void onVideoReady(NativeExpressADView adView, long durationMs) {

                }
            });
            adView.preloadVideo();
        } else {
            container.addView(adView);
            adView.render();
        }
    }


    @Override
    public void onNoAD(AdError error) {
        // A failed load is only logged, and the container keeps whatever visibility and children
        // it had.
        AppLog.info("TXADTemplate", String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", error.getErrorCode(),error.getErrorMsg()));
    }



    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {

    }

    @Override
    public void onADExposure(NativeExpressADView adView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {

    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        // Clears the container's tag under R.id.fl_express_ad. The ad view stays in the container.
        if (container!=null){
            container.setTag(R.id.fl_express_ad,null);
        }
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }



}
