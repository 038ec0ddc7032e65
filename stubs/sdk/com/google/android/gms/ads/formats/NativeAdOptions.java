// Stand-in for the Google Mobile Ads native ad options
// com.google.android.gms.ads.formats.NativeAdOptions; NativeAdOptions.Builder builds them.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
