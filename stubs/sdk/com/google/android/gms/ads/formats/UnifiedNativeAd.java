// Stand-in for the Google Mobile Ads native ad com.google.android.gms.ads.formats.UnifiedNativeAd;
// OnUnifiedNativeAdLoadedListener hears of a loaded one. The stand-in network never delivers one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
    }
}
