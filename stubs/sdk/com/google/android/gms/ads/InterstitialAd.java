// Stand-in for the Google Mobile Ads interstitial com.google.android.gms.ads.InterstitialAd.
// A load answers onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener = new AdListener();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * An unset unit id passes here; the SDK throws.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
