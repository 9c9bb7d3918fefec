/*
 * Logs a debug line each time the category page switches and does nothing more.
 */
package com.minovex.common.util;

import com.common.log.LogUtil;

/** Told when the library switches its category page. */
public final class PageSwitchHelper {
    private PageSwitchHelper() {
    }

    public static void onPageSwitched() {
        LogUtil.d("PageSwitchHelper", "page switched");
    }
}
