/*
 * Reads image sizes and decodes images at a wanted size through BitmapFactory. Line art is decoded
 * at the largest power-of-two subsampling that still leaves it at least as wide as wanted, then
 * scaled with filtering. Region maps are scaled without filtering, so no blended colours, and so
 * no new region keys, appear between regions.
 */
package com.minovex.color.fill.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes the pictures of a work at the size colouring needs. */
public final class FillBitmapUtil {
    private FillBitmapUtil() {
    }

    /** The width and height of an image file, without decoding it. */
    public static int[] readSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file BitmapFactory cannot read, both values stay -1.
        return new int[]{options.outWidth, options.outHeight};
    }

    /** The line art at the given width, keeping its aspect; null when it cannot be decoded. */
    public static Bitmap decodeScaled(File file, int width) {
        int[] size = readSize(file.getAbsolutePath());
        if (size[0] <= 0 || size[1] <= 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles while the halved width still reaches the target: a 4000-pixel file wanted at 900
        // gets 4 (1000 wide), since 8 would give 500.
        while (size[0] / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null || bitmap.getWidth() == width) return bitmap;
        // The height follows the file's aspect, rounded: a 1000x600 file at width 500 gives 300.
        int height = Math.round((float) width * size[1] / size[0]);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A region map at w x h, scaled without filtering: each pixel keeps the exact key of its
     * region. Null when it cannot be decoded.
     */
    public static Bitmap decodeScaledFile(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the decoder from resampling the map.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() == w && bitmap.getHeight() == h)) return bitmap;
        // Without filtering each pixel copies its nearest source pixel, so keys stay exact.
        return Bitmap.createScaledBitmap(bitmap, w, h, false);
    }
}
