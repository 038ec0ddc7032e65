// Stand-in for the Weibo share SDK 4.x share content base com.sina.weibo.sdk.api.BaseMediaObject.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
