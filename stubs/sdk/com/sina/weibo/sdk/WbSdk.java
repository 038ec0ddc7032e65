// Stand-in for the Weibo share SDK 4.x set-up com.sina.weibo.sdk.WbSdk. Not the real SDK: it
// reports the Weibo app as not installed, so no share is made.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    public static boolean isWbInstall(Context context) {
        return false;
    }

    public static void install(Context context, AuthInfo authInfo) {
    }
}
