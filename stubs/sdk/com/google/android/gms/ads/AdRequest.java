// Stand-in for the Google Mobile Ads request com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    /** The stand-in network has no ads: every load fails with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
