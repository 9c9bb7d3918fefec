/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

/** A banner size in dp; the width of the HEIGHT sizes is -1: the width of the screen. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(-1, 90);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
