/*
 * Shows short toasts with ContextHolder's context, sending each through runOnUiThread so it
 * appears on the main thread.
 */
package com.minovex.library.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Toasts from any thread. */
public final class ToastUtil {
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(int resId) {
        show(ContextHolder.getContext().getString(resId));
    }

    public static void show(String text) {
        runOnUiThread(() -> Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT).show());
    }

    public static void show(int resId, int gravity) {
        // The text is resolved on the calling thread, before anything is posted.
        String text = ContextHolder.getContext().getString(resId);
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(ContextHolder.getContext(), text, Toast.LENGTH_SHORT);
            // Zero offsets place the toast exactly where the gravity puts it.
            toast.setGravity(gravity, 0, 0);
            toast.show();
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once. From any other thread it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
