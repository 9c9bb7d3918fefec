/*
 * Posts callbacks to a Handler on the main looper. They run later on the UI thread, in posting
 * order, even when post is called from the main thread itself.
 */
package com.minovex.adsdk.adsdk_lib.impl.util;

import android.os.Handler;
import android.os.Looper;

/** Runs callbacks on the main thread. */
public final class MainHandler {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onHandler();
    }

    private MainHandler() {
    }

    public static void post(Callback callback) {
        HANDLER.post(callback::onHandler);
    }
}
