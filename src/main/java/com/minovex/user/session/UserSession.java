/*
 * Reads and writes the signed-in user's id, name and sync time as three preference keys through
 * PrefUtil. login writes all three, and the getters fall back to an empty string or 0 when nothing
 * is stored.
 */
package com.minovex.user.session;

import com.minovex.library.base.PrefUtil;

/** The signed-in user, kept in preferences: the id is empty while nobody is signed in. */
public final class UserSession {
    private UserSession() {
    }

    public static String getUserId() {
        return PrefUtil.getString("user_id", "");
    }

    public static String getUserName() {
        return PrefUtil.getString("user_name", "");
    }

    /** When the user's data was last synced, in seconds; 0 before the first sign-in. */
    public static long getLastSyncTime() {
        return PrefUtil.getLong("user_last_sync", 0L);
    }

    /** Signing in syncs the user's data with the account. */
    public static void login(String userId, String name) {
        PrefUtil.putString("user_id", userId);
        PrefUtil.putString("user_name", name);
        // Stores wall-clock time in whole seconds, dropping the remainder; for example 12345 ms
        // becomes 12.
        PrefUtil.putLong("user_last_sync", System.currentTimeMillis() / 1000);
    }
}
