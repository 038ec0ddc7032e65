/*
 * Static entry points that pick which ad loader to build for a container. The list-ad methods read
 * the shared ADStatus from AdManager once and test the flags in a fixed order: TX, then TT, then
 * Google. Only the first loader whose flag is set is built, and a null status or no set flag
 * builds nothing. Each loader starts its own request, and nothing here keeps a reference to it.
 * The banner methods skip the status check and hand the view straight to BannerAd.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.talretra.everydayenglish.common.AdManager;
import com.talretra.everydayenglish.common.AppLog;
import com.talretra.everydayenglish.entity.ADStatus;

/**
 * 加载广告助手
 *
 */
public class AdHelper {

    /**
     * Passes all four arguments to a new AdLoader and keeps no reference to it.
     */
    public static void showDelayedAd(Activity activity, int sampleRate, int sampleLimit, boolean showToast){
       new AdLoader(activity,sampleRate,sampleLimit,showToast);
    }

    //创建列表广告
    public static void createAd(Activity activity,View container){
        ADStatus adStatus = AdManager.getAdStatus();
        if (adStatus!=null){
            if (adStatus.isCreateTXAD()){
                AppLog.info("加载腾讯");
                // The View is cast to ViewGroup, so a container that is not a ViewGroup throws
                // ClassCastException here.
                new TXAdLoader(activity,(ViewGroup)container);
            }else if (adStatus.isCreateTTAD()){
                AppLog.info("加载头条");
                new TTAdLoader(activity,(ViewGroup)container);
            }else if (adStatus.isCreateGoogleAD()){
                AppLog.info("加载谷歌");
                new GoogleAdLoader(activity,(ViewGroup)container);
            }else if (adStatus.isCloseAD()){

            }
        }
    }


    //创建列表广告，如果需要比例，那么total是总比例,percent是相应的比例，比如说你想以50%的概率创建，那么total就是1000，percent就是500
    public static void createAdThrottled(Activity activity,View container, int total, int percent){
        // total and percent are handed on unchanged, and the chosen loader makes its own random
        // draw. Even when a flag is set, the request can still be skipped.
        ADStatus adStatus = AdManager.getAdStatus();
        if (adStatus!=null){
            if (adStatus.isCreateTXAD()){
                AppLog.info("加载腾讯");
                new TXAdLoader(activity,(ViewGroup)container,total,percent);
            }else if (adStatus.isCreateTTAD()){
                AppLog.info("加载头条");
                new TTAdLoader(activity,(ViewGroup)container,total,percent);
            }else if (adStatus.isCreateGoogleAD()){
                AppLog.info("加载谷歌");
                new GoogleAdLoader(activity,(ViewGroup)container,total,percent);
            }else if (adStatus.isCloseAD()){

            }
        }
    }


    //回落模式创建列表广告
    public static void createAdWithFallback(Activity activity, ViewGroup container, int total){
        ADStatus adStatus = AdManager.getAdStatus();
        if (adStatus!=null){
            if (adStatus.isCreateTXAD()) {
                AppLog.info("创建腾讯");
                // pick is 0 to 4. A value of 0, about 1 in 5, shows a BannerAd instead; the rest
                // load TXAdLoader.
                int pick = (int) (Math.random() * 1000) % 5;
                if (pick != 0){
                    new TXAdLoader(activity,container);
                }else {
                    // The banner goes into the same container that TXAdLoader would have filled,
                    // with auto toggle turned off.
                    new BannerAd.Builder(activity, container).setAutoToggle(false).build();
                }
            }else if (adStatus.isCreateTTAD()){
                AppLog.info("创建头条");
                new TTAdLoader(activity,container);
            }else if (adStatus.isCreateGoogleAD()){
                AppLog.info("创建谷歌");
                new GoogleAdLoader(activity,container);
            }else if (adStatus.isCloseAD()){

            }
        }
    }

    public  static void createBannerAd(Activity activity, View bannerAd){
        // No ADStatus check happens here, so the banner is created whatever the list-ad flags say.
        new BannerAd(activity,bannerAd);
    }


    public  static void createBannerAdThrottled(Activity activity, View bannerAd, int total, int percent){
        // Passes 0L ahead of total and percent to the longer BannerAd constructor.
        new BannerAd(activity,bannerAd,0L,total,percent);
    }



}
