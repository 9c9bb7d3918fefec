/*
 * Wraps line art that is already decoded as one bitmap; create is the only way to build one and
 * keeps the bitmap as given.
 */
package com.minovex.color.fill.model.area.image;

import android.graphics.Bitmap;

/** Line art held as one bitmap. */
public class BitmapColorImage extends ColorImageBase {
    private final Bitmap bitmap;

    private BitmapColorImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapColorImage create(Bitmap bitmap) {
        return new BitmapColorImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
