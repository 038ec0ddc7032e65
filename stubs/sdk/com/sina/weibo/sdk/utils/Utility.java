// Stand-in for the Weibo share SDK 4.x helper com.sina.weibo.sdk.utils.Utility.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    /** A fresh unique id for a share item. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
