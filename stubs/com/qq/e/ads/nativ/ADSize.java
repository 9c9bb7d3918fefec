/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    /** The stand-in's ads fill their container whatever size is asked. */
    public ADSize(int width, int height) {
    }
}
