package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.talretra.everydayenglish.R;

/**
 * 谷歌原生广告视图: puts one of two native-ad templates (style 0 or 1) into the container and holds
 * the loaded native ad until destroy() takes both away again.
 */
public class NativeAdView {
    private final ViewGroup container;
    private final View templateView;
    private UnifiedNativeAd nativeAd;

    public NativeAdView(Activity activity, ViewGroup container, int style) {
        this.container = container;
        // Any style other than 0 picks the large layout. The template is not attached here, so it
        // is added only once below.
        templateView = LayoutInflater.from(activity).inflate(
                style == 0 ? R.layout.item_native_ad_small : R.layout.item_native_ad_large, container, false);
        // The container holds only this template, so whatever it showed before is dropped.
        if (container.getChildCount() > 0) container.removeAllViews();
        container.addView(templateView);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void destroy() {
        // Removes only this template and lets go of the ad.
        nativeAd = null;
        container.removeView(templateView);
    }
}
