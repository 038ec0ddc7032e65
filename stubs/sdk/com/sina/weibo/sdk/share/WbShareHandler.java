// Stand-in for the Weibo share SDK 4.x share handler com.sina.weibo.sdk.share.WbShareHandler.
// Without the Weibo app nothing is shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public void setProgressColor(int color) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }
}
