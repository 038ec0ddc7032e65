// Stand-in for the Pangle (CSJ) reward video ad type. The stand-in network never delivers one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTRewardVideoAd {
    void showRewardVideoAd(Activity activity);
}
