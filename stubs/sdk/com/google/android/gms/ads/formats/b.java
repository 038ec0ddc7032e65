// Stand-in for the Google Mobile Ads native ad options under the obfuscated name the app's
// GoogleAdLoader uses; b.a_2 is its builder (a(l): video options).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

public class b {
    public static class a_2 {
        public a_2 a(l videoOptions) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
