// Stand-in for the Google Mobile Ads listener com.google.android.gms.ads.AdListener, under the
// short names the app's code overrides: a() loaded, b() opened, c() closed, d() left the app.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
