// Stand-in for the Google Mobile Ads request under the obfuscated name the app's GoogleAdLoader
// uses; d.a_2 is its builder.
package com.google.android.gms.ads;

public class d {
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
