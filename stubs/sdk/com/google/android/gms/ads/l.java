// Stand-in for the Google Mobile Ads video options under the obfuscated name the app's
// GoogleAdLoader uses; l.a_2 is its builder (a(boolean): start muted).
package com.google.android.gms.ads;

public class l {
    public static class a_2 {
        public a_2 a(boolean startMuted) {
            return this;
        }

        public l a() {
            return new l();
        }
    }
}
