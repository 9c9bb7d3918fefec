/*
 * Skip and time-over both end the splash the same way: the listener hears onClosed, and then
 * destroy clears the container.
 */
package com.minovex.adsdk.adsdk_lib.impl.base;

import android.content.Context;

/** A splash ad: a native ad over the whole screen that closes when skipped or over. */
public abstract class SplashAdapterBase extends NativeAdapterBase {
    public SplashAdapterBase(Context context) {
        super(context);
    }

    protected void dismissSplash() {
        notifyClosed();
        destroy();
    }

    public void onAdSkip() {
        dismissSplash();
    }

    public void onAdTimeOver() {
        dismissSplash();
    }
}
