// Stand-in for Google Mobile Ads set-up com.google.android.gms.ads.MobileAds. Not the real SDK: it
// serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
