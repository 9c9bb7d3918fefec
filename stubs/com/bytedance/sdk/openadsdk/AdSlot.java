/*
 * Stand-in for the Toutiao (Pangle CN) ad SDK, which no registry serves: called members only; the
 * ads are plain, see adnetworks.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

/** What an ad request asks for; the stand-in's ads fit any slot. */
public class AdSlot {
    final int adCount;

    private AdSlot(int adCount) {
        this.adCount = adCount;
    }

    public static class Builder {
        private int adCount = 1;

        /**
         * Every setter except setAdCount is ignored in this stub, unlike the SDK, which sends them
         * with the request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(adCount);
        }
    }
}
