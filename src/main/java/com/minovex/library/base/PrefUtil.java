/*
 * Typed get and put calls over a single private SharedPreferences file, looked up again through
 * ContextHolder on every call, so ContextHolder.init must have run first. Writes use apply, which
 * updates memory at once and saves to disk in the background. Registered listeners hear about
 * changes to any key in the file.
 */
package com.minovex.library.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences, one file for all keys. */
public final class PrefUtil {
    /**
     * Renaming this leaves values stored under the old name unread.
     */
    private static final String NAME = "pbn_prefs";

    private PrefUtil() {
    }

    private static SharedPreferences prefs() {
        return ContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /** The preferences hold listeners weakly: the caller keeps its listener alive. */
    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Takes effect only with the same listener object that was registered.
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
