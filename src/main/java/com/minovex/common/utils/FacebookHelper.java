/*
 * Opens a fixed Facebook page through IntentUtil and reports whether any app took it.
 */
package com.minovex.common.utils;

import android.content.Context;

public final class FacebookHelper {
    private static final String PAGE_URL = "https://www.facebook.com/";

    private FacebookHelper() {
    }

    /** Opens the app's Facebook page in the Facebook app or the browser. */
    public static boolean openFacebookPage(Context context) {
        // A null context returns false without trying.
        return context != null && IntentUtil.openUri(context, PAGE_URL);
    }
}
