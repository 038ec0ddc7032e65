// Stand-in for the Google Mobile Ads rewarded video listener
// com.google.android.gms.ads.reward.RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
