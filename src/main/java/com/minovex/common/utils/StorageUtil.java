/*
 * Gives named folders under the app's internal files directory and makes them on first use.
 */
package com.minovex.common.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtil {
    private StorageUtil() {
    }

    /** A folder of the app's own storage, made when missing. */
    public static File getStorageDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // mkdirs makes every missing level, so a name like "a/b" works.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
