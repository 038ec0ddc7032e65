// Stand-in for the Google Mobile Ads banner size com.google.android.gms.ads.AdSize (g: the banner
// size the app asks for).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize g = new AdSize();
}
