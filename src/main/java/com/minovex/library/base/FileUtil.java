/*
 * Reads a whole file into memory and gives null for a missing path, a directory or any read
 * failure.
 */
package com.minovex.library.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {
    private FileUtil() {
    }

    /** The whole file, or null when it cannot be read. */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) return null;
        // The array is sized once, from the file's length at the time of the call.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                // A read may return fewer bytes than asked, so the loop runs until the array is
                // full. An early end of stream returns null.
                int n = in.read(data, off, data.length - off);
                if (n < 0) return null;
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
