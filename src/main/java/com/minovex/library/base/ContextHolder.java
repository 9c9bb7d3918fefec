/*
 * Keeps the application context in a static field for code that has none. init must run before
 * getContext, which returns null until then.
 */
package com.minovex.library.base;

import android.content.Context;

/** Holds the application context for the helpers that have none of their own. */
public final class ContextHolder {
    private static Context context;

    private ContextHolder() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
