// Stand-in for the Weibo share SDK 4.x message com.sina.weibo.sdk.api.WeiboMultiMessage.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
}
