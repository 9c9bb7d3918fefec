/*
 * Tells tablets from phones by the smallest screen width in dp.
 */
package com.minovex.common.utils;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isTablet(Context context) {
        // 600 dp or more counts as a tablet, in either orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }
}
