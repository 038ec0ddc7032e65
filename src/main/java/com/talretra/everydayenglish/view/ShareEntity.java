package com.talretra.everydayenglish.view;

/**
 * What one share carries to ShareHelper: a text, a local image or a web page (title, translation
 * as its description, url and a remote image for the thumbnail). ShareHelper picks the first of
 * text, imagePath and url that is set.
 */
public class ShareEntity {
    /**
     * 0 shares to the chat or QQ itself, 1 to WeChat moments or Qzone.
     */
    public int mode;
    /**
     * When set, text is chosen over imagePath and url.
     */
    public String text;
    public String title;
    public String translation;
    public String url;
    public String imageUrl;
    /**
     * Path of a local file. It is chosen before url.
     */
    public String imagePath;
}
