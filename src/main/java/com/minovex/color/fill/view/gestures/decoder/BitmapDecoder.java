/*
 * Decodes a whole picture file; ZoomImageView uses it when no region decoder factory is set and it
 * runs on the loader thread.
 */
package com.minovex.color.fill.view.gestures.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/** Decodes a whole picture for ZoomImageView. */
public interface BitmapDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
