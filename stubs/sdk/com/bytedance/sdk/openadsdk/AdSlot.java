// Stand-in for the Pangle (CSJ) ad request description com.bytedance.sdk.openadsdk.AdSlot.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * Setters ignore their values; the SDK's AdSlot keeps them.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
