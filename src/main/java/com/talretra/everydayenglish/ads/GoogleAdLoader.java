package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.l;
import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.entity.ADStatus;

/**
 * 谷歌广告模板
 *
 */
public class GoogleAdLoader extends b_2 implements com.google.android.gms.ads.formats.h.b {

    ViewGroup container;
    NativeAdView adView;
    Activity activity;
    boolean closeOnFailure;


    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==1) {
                // The switch is read again when the message runs, so turning it off after
                // construction still stops the load.
                ADStatus adStatus = AdManager.getAdStatus();
                //列表广告控制
                if (adStatus!=null && !adStatus.isAdMobEnable()){
                    return true;
                }

                try {
                    if (null != activity) {
                        if (container == null) {
                            return true;
                        }
                        String adUnitId;


                        // Picks one of four ad unit IDs. 1000 divides by 4, so each value from 0
                        // to 3 comes from 250 of the 1000 integer outcomes, about 25% apiece.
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
                            // Only 0 to 3 can occur. default shares case 3 so that adUnitId is
                            // definitely assigned on every path.
                            default:
                            case 3:
                                adUnitId = "ca-app-pub-0000000000000000/YOUR_AD_UNIT_ID_4";
                                break;
                        }


                        l requestConfiguration = new l.a_2().a(false).a();
                        com.google.android.gms.ads.formats.b adOptions = new
                                com.google.android.gms.ads.formats.b.a_2().a(requestConfiguration).a();


                        c_2.a_2 adLoaderBuilder = new c_2.a_2(activity,adUnitId);
                        adLoaderBuilder.a((com.google.android.gms.ads.formats.h.b) GoogleAdLoader.this).a((b_2) GoogleAdLoader.this).a(adOptions).a().a(new com.google.android.gms.ads.d.a_2().a());

                    }
                } catch (Exception e) {
                }
            }
            return true;
        }
    });


    public GoogleAdLoader(Activity activity,ViewGroup container){
        this(activity,container,true);
    }


    public GoogleAdLoader(Activity mContext,ViewGroup container,int total,int arrow){
        this(mContext,container,true,total,arrow);
    }

    public GoogleAdLoader(Activity mContext,ViewGroup container, boolean closeOnFailure){

        ADStatus adStatus = AdManager.getAdStatus();

        //列表广告控制
        if (adStatus!=null && !adStatus.isAdMobEnable()){
            // Returns with every field left null and no request sent.
            return;
        }

        this.activity = mContext;
        this.container = container;
        this.closeOnFailure = closeOnFailure;
        requestAd();
    }


    public GoogleAdLoader(Activity mContext,ViewGroup container, boolean closeOnFailure,int total,int arrow){

        ADStatus adStatus = AdManager.getAdStatus();

        //列表广告控制
        if (adStatus!=null && !adStatus.isAdMobEnable()){
            return;
        }


        // Math.random()*1000 lies in [0,1000), so with total 1000 and arrow 500 the load goes on
        // for values up to 500, about half the time. A total of 0 gives NaN, which is never
        // greater, so the ad always loads.
        if (Math.random()*1000%total > arrow) return;

        this.activity = mContext;
        this.container = container;
        this.closeOnFailure = closeOnFailure;
        requestAd();
    }


    @Override
    public void a(int errorCode) {
        Log.i("LinQing","广告加载失败:errorCode="+errorCode);
        if (closeOnFailure) {
            if (container.getVisibility()!=View.GONE)
                container.setVisibility(View.GONE);
        }
    }

    @Override
    public void c() {
        adView.destroy();
        if (closeOnFailure) {
            if (container.getVisibility()!=View.GONE)
                container.setVisibility(View.GONE);
        }
    }

    @Override
    public void e() {
        Log.i("LinQing","广告点击");
    }

    @Override
    public void a(com.google.android.gms.ads.formats.h nativeAd) {
        if (null == nativeAd) return;
        // The previous view is destroyed before a new one is built, so only one NativeAdView lives
        // at a time.
        if (null != adView) adView.destroy();
        if (container.getVisibility() != View.VISIBLE)
            container.setVisibility(View.VISIBLE);
        adView = new NativeAdView(activity, container, (int) (Math.random()*1000)%2);
        adView.setNativeAd(nativeAd);
    }

    public void requestAd() {
        if (null == container) return;
        // Loading runs later on the handler's looper, after the constructor has returned.
        handler.sendEmptyMessage(1);
    }
}
