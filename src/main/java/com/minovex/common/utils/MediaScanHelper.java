/*
 * Scales bitmaps and asks the media scanner, by broadcast, to list a file in the gallery.
 */
package com.minovex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public final class MediaScanHelper {
    private MediaScanHelper() {
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        // Null in gives null out, but a width or height of zero or less still makes
        // createScaledBitmap throw.
        if (src == null) return null;
        return Bitmap.createScaledBitmap(src, width, height, filter);
    }

    /** Asks the media scanner to add the file to the gallery; false when the file is missing. */
    public static boolean scanFile(Context context, File file) {
        if (file == null || !file.isFile()) return false;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }
}
