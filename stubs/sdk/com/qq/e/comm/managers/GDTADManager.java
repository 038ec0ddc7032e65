// Stand-in for the Tencent GDT ad SDK set-up com.qq.e.comm.managers.GDTADManager.
// Not the real SDK: the stand-in ad classes of com.qq.e serve no ads.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public void initWith(Context context, String appId) {
    }
}
