// Stand-in for the Weibo share SDK 4.x image content com.sina.weibo.sdk.api.ImageObject.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
