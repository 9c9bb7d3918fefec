/*
 * Renders a line-art file at a requested size. prepare checks that the file's bounds can be read.
 * createBitmap decodes at the wanted width and stretches to the wanted height when the file's
 * aspect gives another.
 */
package com.minovex.color.fill.provider.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.minovex.color.fill.util.FillBitmapUtil;

import java.io.File;

/** Renders the line art of a region image at any size. */
public class FillBitmapProvider {
    private final File file;

    public FillBitmapProvider(File file) {
        this.file = file;
    }

    /** The line art's size when it can be rendered, else null. */
    public Object prepare(Context context, Object options) {
        int[] size = FillBitmapUtil.readSize(file.getAbsolutePath());
        return size[0] > 0 && size[1] > 0 ? size : null;
    }

    public Bitmap createBitmap(int w, int h) {
        Bitmap bitmap = FillBitmapUtil.decodeScaled(file, w);
        // decodeScaled keeps the file's aspect, so the filtered rescale happens only when h
        // differs from that height.
        if (bitmap == null || bitmap.getHeight() == h) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
