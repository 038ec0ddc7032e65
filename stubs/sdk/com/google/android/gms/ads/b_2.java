// Stand-in for the Google Mobile Ads native ad listener under the obfuscated name the app's
// GoogleAdLoader extends: a(int) failed to load, c() closed, e() clicked.
package com.google.android.gms.ads;

public abstract class b_2 {
    public void a(int errorCode) {
    }

    public void c() {
    }

    public void e() {
    }
}
