/*
 * Sends ad SDK messages to LogUtil at debug level under the "AdSdk" tag.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import com.common.log.LogUtil;

public final class AdLog {
    private AdLog() {
    }

    public static void log(String msg) {
        LogUtil.d("AdSdk", msg);
    }
}
