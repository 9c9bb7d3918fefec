/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.cfg;

/** How video ads play; the stand-in's ads are still. */
public class VideoOption {
    private VideoOption() {
    }

    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
    }

    public static final class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
