// Stand-in for the Pangle (CSJ) express ad type com.bytedance.sdk.openadsdk.TTNativeExpressAd.
// The stand-in network never delivers one; only the members the app calls are declared.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void render();

    void destroy();

    View getExpressAdView();

    void setSlideIntervalTime(int intervalMs);

    void setCanInterruptVideoPlay(boolean canInterrupt);

    void showInteractionExpressAd(Activity activity);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
