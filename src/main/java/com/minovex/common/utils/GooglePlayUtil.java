/*
 * Reports whether the Play Store package is installed on the device.
 */
package com.minovex.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayUtil {
    private static final String PLAY_STORE = "com.android.vending";

    private GooglePlayUtil() {
    }

    public static boolean isGooglePlayAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
