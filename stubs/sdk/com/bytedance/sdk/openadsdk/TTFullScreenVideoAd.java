// Stand-in for the Pangle (CSJ) full-screen video ad type. The stand-in network never delivers one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {
    void showFullScreenVideoAd(Activity activity);
}
