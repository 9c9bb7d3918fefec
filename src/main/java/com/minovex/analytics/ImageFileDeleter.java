/*
 * Builds the path PaintByNumber/<id>.png under the public Pictures folder and deletes that file.
 * The result of delete is not checked, so a missing file passes silently.
 */
package com.minovex.analytics;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Deletes the finished picture a work left in the gallery folder (ImageShareManager.saveImage). */
public final class ImageFileDeleter {
    private ImageFileDeleter() {
    }

    public static void delete(Context context, String id) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PaintByNumber");
        new File(dir, id + ".png").delete();
    }
}
