/*
 * Base for a network's banner size. Subclasses fill the px fields in updateSize and answer their
 * own network size object from getAdSize. The constructor keeps nothing from its context. The
 * static helpers give the device class, the screen width in pixels and a dp-to-px conversion.
 */
package com.minovex.adsdk.adsdk_lib.impl.base;

import android.content.Context;

/** The size of a banner: its network's size object and the view's size in px. */
public abstract class BannerConfigBase {
    public int widthPx;
    public int heightPx;
    /** 1: the tall banner. */
    public int sizeType;
    public String sizeTag;
    /** 1: a 90 dp banner, else 50 dp. */
    public int orientation;
    /** The banner's height in px. */
    public int adSize;

    public BannerConfigBase(Context context) {
    }

    /** Works the px size out for a screen width in px. */
    public abstract void updateSize(Context context, int screenWidth);

    public abstract Object getAdSize();

    public static String getSizeTag(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel. For example, 50 dp at density 2.75 is 137.5,
        // which rounds to 138 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
