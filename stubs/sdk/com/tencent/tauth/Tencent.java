// Stand-in for the QQ open SDK com.tencent.tauth.Tencent. Not the real SDK: it reports QQ as not
// installed, and a share asked for anyway is not done (the listener gets onError).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notDone(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notDone(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        notDone(listener);
    }

    private static void notDone(IUiListener listener) {
        listener.onError(new UiError("QQ is not installed"));
    }
}
