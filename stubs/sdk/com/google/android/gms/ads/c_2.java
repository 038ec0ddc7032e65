// Stand-in for the Google Mobile Ads native ad loader under the obfuscated name the app's
// GoogleAdLoader uses: c_2.a_2 is its builder, a(d) loads. There is no ad network behind it: a
// load answers the listener's a(int) (failed to load) on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.b;
import com.google.android.gms.ads.formats.h;

public class c_2 {
    private final b_2 listener;

    private c_2(b_2 listener) {
        this.listener = listener;
    }

    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.a(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class a_2 {
        private b_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        public a_2 a(h.b loadedListener) {
            return this;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public a_2 a(b options) {
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
