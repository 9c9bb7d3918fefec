/*
 * Rounds pixel sizes up to a 64 px grid and scales design sizes from a 1080 px wide screen to this
 * one.
 */
package com.minovex.common.utils;

import android.content.res.Resources;

public final class DimenUtils {
    /** The screen width that design sizes are given for. */
    private static final int DESIGN_WIDTH = 1080;
    private static final int STEP = 64;

    private DimenUtils() {
    }

    /** A size rounded up to a multiple of 64 px, so that near sizes share cached thumbnails. */
    public static int normalize(int px) {
        // 100 px becomes (163 / 64) * 64 = 128, and 64 stays 64. Zero or negative input gives the
        // minimum of 64.
        return Math.max(STEP, (px + STEP - 1) / STEP * STEP);
    }

    /** A design size in px for a 1080 px wide screen, scaled to this screen. */
    public static int scale(int designPx) {
        // Multiplying before dividing keeps precision: 540 on a 720 px screen gives 540 * 720 /
        // 1080 = 360.
        return designPx * Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
