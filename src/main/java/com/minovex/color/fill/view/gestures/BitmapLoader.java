/*
 * Holds one image source for ZoomImageView.setImage: each factory sets exactly one of path and
 * bitmap, and setImage shows the bitmap when it is present and otherwise decodes the file at path.
 */
package com.minovex.color.fill.view.gestures;

import android.graphics.Bitmap;

/** What ZoomImageView shows: a picture file or a bitmap. */
public final class BitmapLoader {
    final String path;
    final Bitmap bitmap;

    private BitmapLoader(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    public static BitmapLoader fromPath(String absPath) {
        return new BitmapLoader(absPath, null);
    }

    public static BitmapLoader fromBitmap(Bitmap bitmap) {
        return new BitmapLoader(null, bitmap);
    }
}
