/*
 * Chooses the large banner when the smallest screen width is at least 600 dp. A 600 or 720 dp
 * screen qualifies, while a 411 dp phone does not.
 */
package com.minovex.adsdk.adsdk_lib.impl.banner;

import android.app.Activity;

/** A tablet gets the large banner. */
public final class AdLargeBannerChecker {
    private AdLargeBannerChecker() {
    }

    public static boolean shouldUseLargeBanner(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
