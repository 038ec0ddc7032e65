// Stand-in for the Tencent GDT video ad options com.qq.e.ads.cfg.VideoOption.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class AutoPlayPolicy {
        public static final int ALWAYS = 1;
    }

    /**
     * Setters ignore values, unlike the SDK's; build carries none.
     */
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
