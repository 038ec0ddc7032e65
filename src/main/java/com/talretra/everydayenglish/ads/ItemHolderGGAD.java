package com.talretra.everydayenglish.ads;

import android.app.Activity;
import android.view.View;

/**
 * 列表广告行: the ad row controller the list screens keep in the row's tag, the same controller as
 * ActivityViewController under the name those screens use, with their setPosition/loadAd names.
 */
public class ItemHolderGGAD extends ActivityViewController {

    public ItemHolderGGAD(Activity activity, View itemView) {
        super(activity, itemView);
    }

    /**
     * Same as setCurrentIndex.
     */
    public void setPosition(int position) {
        setCurrentIndex(position);
    }

    /**
     * Same as showAd.
     */
    public void loadAd() {
        showAd();
    }
}
