/*
 * Holds an activity, the view that receives ads and an ad index starting at -1; showAd passes all
 * three to AdHelper.createAdWithFallback.
 */
package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告显示控制
 */
public class ActivityViewController {

    Activity activity;

    private int currentIndex = -1; // 当前广告
    View anchorView;

    public ActivityViewController(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * 显示广告
     */
    public void showAd() {
        // The anchor view must be a ViewGroup, or this cast throws ClassCastException.
        AdHelper.createAdWithFallback(activity, (ViewGroup) anchorView, currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        if (currentIndex != index) {
            this.currentIndex = index;
        }
    }
}
