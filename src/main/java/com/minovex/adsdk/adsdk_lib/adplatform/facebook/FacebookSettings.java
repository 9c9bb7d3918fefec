/*
 * Reads the test-device id from preferences and registers it with the Facebook AdSettings. load
 * answers null when no id has been stored.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.minovex.library.base.PrefUtil;

/** A device marked for test ads, kept in preferences and handed to the SDK before each native ad. */
class FacebookSettings {
    private static final String KEY = "fb_test_device";

    static String load(Context context) {
        return PrefUtil.getString(KEY, null);
    }

    static void apply(String testDevice) {
        AdSettings.addTestDevice(testDevice);
    }
}
