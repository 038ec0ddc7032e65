// Stand-in for the Tencent GDT reward video ad com.qq.e.ads.rewardvideo.RewardVideoAD.
// There is no ad network behind it: a load answers onError ("no ad") on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(new AdError(AdError.NO_AD, AdError.NO_AD_MESSAGE)));
    }

    public void showAD(Activity activity) {
    }

    public boolean hasShown() {
        return false;
    }

    public long getExpireTimestamp() {
        return 0;
    }

    public int getECPM() {
        return 0;
    }

    public String getECPMLevel() {
        return "";
    }
}
