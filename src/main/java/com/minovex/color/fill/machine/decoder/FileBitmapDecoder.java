/*
 * Decodes an image file at a fraction of its own width for the view's decoder interface. The
 * context and Uri are ignored, and the height follows the file's aspect.
 */
package com.minovex.color.fill.machine.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.minovex.color.fill.util.FillBitmapUtil;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;

import java.io.File;

/** Decodes the line art file at scale (type 0: an image file). */
public class FileBitmapDecoder implements BitmapDecoder {
    private final int type;
    private final File sourceFile;
    private final float scale;

    public FileBitmapDecoder(int type, File sourceFile, float scale) {
        this.type = type;
        this.sourceFile = sourceFile;
        this.scale = scale;
    }

    @Override
    public Bitmap decode(Context context, Uri uri) {
        // Only type 0 is handled; any other type fails when decoding, not when constructing.
        if (type != 0) throw new IllegalArgumentException("unsupported type " + type);
        int width = FillBitmapUtil.readSize(sourceFile.getAbsolutePath())[0];
        // Scale 0.5 on a 3000-pixel-wide file asks for 1500 pixels; the floor of 1 keeps a tiny
        // scale from asking for zero.
        return FillBitmapUtil.decodeScaled(sourceFile, Math.max(1, Math.round(width * scale)));
    }
}
