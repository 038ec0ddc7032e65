// Stand-in for the Weibo share SDK 4.x web page content com.sina.weibo.sdk.api.WebpageObject.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
