/*
 * Writes bitmaps as PNG files and copies text between streams, and every method closes the stream
 * it is given.
 */
package com.minovex.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapSaver {
    private BitmapSaver() {
    }

    /** Writes the bitmap as PNG; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        File parent = file.getParentFile();
        // Creates missing parent folders so that the first save into a new folder works.
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the whole stream as text and closes it. */
    public static String readString(InputStream in, String charset) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException.
            return out.toString(charset);
        }
    }

    /** Writes the text as UTF-8 and closes the stream. */
    public static void writeString(String text, OutputStream out) throws IOException {
        try (OutputStream output = out) {
            output.write(text.getBytes("UTF-8"));
        }
    }
}
