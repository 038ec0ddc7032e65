// Stand-in for the Google Mobile Ads native ad type under the obfuscated name the app's code uses;
// h.b is the listener for a loaded native ad. The stand-in network never delivers one.
package com.google.android.gms.ads.formats;

public abstract class h {
    public interface b {
        void a(h nativeAd);
    }
}
