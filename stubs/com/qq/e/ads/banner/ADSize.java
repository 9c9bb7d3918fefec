/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
