// Stand-in for the Google Mobile Ads listener com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
