// Stand-in for the Google Mobile Ads video options com.google.android.gms.ads.VideoOptions;
// VideoOptions.Builder builds them.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
