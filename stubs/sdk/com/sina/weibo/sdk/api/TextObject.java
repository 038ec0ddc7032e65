// Stand-in for the Weibo share SDK 4.x text content com.sina.weibo.sdk.api.TextObject.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
