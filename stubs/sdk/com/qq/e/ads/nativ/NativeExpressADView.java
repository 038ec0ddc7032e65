// Stand-in for the Tencent GDT express ad view type. The stand-in network never delivers one.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NativeExpressADView extends FrameLayout {
    protected NativeExpressADView(Context context) {
        super(context);
    }

    public abstract void render();

    public abstract void destroy();

    public abstract void preloadVideo();

    public abstract AdData getBoundData();

    public abstract void setMediaListener(NativeExpressMediaListener listener);

    /** The ad's bound data; the app reads its pattern type. */
    public interface AdData {
        int getAdPatternType();
    }
}
