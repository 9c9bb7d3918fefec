/*
 * Gives the display width in pixels from the context's current metrics, which follow the current
 * orientation.
 */
package com.minovex.library.base;

import android.content.Context;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
