/*
 * Opens a picture with init, which must come first, then decodes rectangles at a sample size and
 * is released with recycle.
 */
package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/** Decodes parts of a picture too large to hold whole. */
public interface RegionDecoder {
    /** Opens the picture and answers its size. */
    Point init(Context context, Uri uri) throws Exception;

    Bitmap decodeRegion(Rect rect, int sampleSize);

    boolean isReady();

    void recycle();
}
