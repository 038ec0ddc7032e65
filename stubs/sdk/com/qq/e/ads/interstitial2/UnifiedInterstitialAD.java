// Stand-in for the Tencent GDT interstitial ad com.qq.e.ads.interstitial2.UnifiedInterstitialAD.
// There is no ad network behind it: a load answers onNoAD on the main thread and nothing is shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        answerNoAd();
    }

    public void loadFullScreenAD() {
        answerNoAd();
    }

    private void answerNoAd() {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onNoAD(new AdError(AdError.NO_AD, AdError.NO_AD_MESSAGE)));
    }

    public boolean isValid() {
        return false;
    }

    public int getAdPatternType() {
        return 0;
    }

    public void showAsPopupWindow() {
    }

    public void showFullScreenAD(Activity activity) {
    }

    public void setVideoOption(VideoOption option) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMaxVideoDuration(int seconds) {
    }
}
