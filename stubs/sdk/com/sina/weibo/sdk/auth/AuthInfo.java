// Stand-in for the Weibo share SDK 4.x app credentials com.sina.weibo.sdk.auth.AuthInfo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
