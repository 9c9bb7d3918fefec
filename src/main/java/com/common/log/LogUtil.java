/*
 * Writes log lines through android.util.Log. The five level methods and their longer-named aliases
 * all end in print, which joins the message parts and picks the tag. The only state is the fixed
 * default tag.
 */
package com.common.log;

import android.util.Log;

/**
 * The app's one logger. Every method takes a tag and the parts of a message; a call with a single
 * argument logs it under the default tag.
 */
public final class LogUtil {
    private static final String DEFAULT_TAG = "pbn";

    private LogUtil() {
    }

    public static void v(String tag, Object... msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, Object... msg) {
        d(tag, msg);
    }

    public static void info(String tag, Object... msg) {
        i(tag, msg);
    }

    public static void warn(String tag, Object... msg) {
        w(tag, msg);
    }

    public static void error(String tag, Object... msg) {
        e(tag, msg);
    }

    public static void log(String tag, Object... msg) {
        d(tag, msg);
    }

    /**
     * With no message parts, the tag argument becomes the message itself under the default tag, so
     * d("ready") prints "ready" under the default tag.
     */
    private static void print(int priority, String tag, Object[] msg) {
        if (msg == null || msg.length == 0) {
            Log.println(priority, DEFAULT_TAG, String.valueOf(tag));
            return;
        }
        // Parts are joined with single spaces, and a null part prints as "null". For example,
        // d("Net", "code", 404) logs "code 404" under the tag "Net", and a null tag with parts
        // falls back to the default tag.
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(o);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, sb.toString());
    }
}
