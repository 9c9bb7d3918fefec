/*
 * Describes line art read from its file piece by piece instead of held whole. create reads only
 * the file's bounds and stores the wanted region size over the file width. getProvider renders the
 * whole picture at a chosen size, and getRegionDecoder opens a BitmapRegionDecoder on the same
 * file for tiled reads. Its decoder needs init before decodeRegion and ends with recycle.
 */
package com.minovex.color.fill.model.area.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.minovex.color.fill.provider.bitmap.FillBitmapProvider;
import com.minovex.color.fill.util.FillBitmapUtil;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;

import java.io.File;

/** Line art read from its file in regions, shown at regionSize. */
public class RegionColorImage extends ColorImageBase {
    private final File file;
    private final float scale;

    private RegionColorImage(File file, float scale) {
        this.file = file;
        this.scale = scale;
    }

    /** Null when the file is no image. */
    public static RegionColorImage create(File mainFile, int regionSize) {
        int width = FillBitmapUtil.readSize(mainFile.getAbsolutePath())[0];
        // BitmapFactory leaves the width at -1 for a file it cannot read, so no image is built and
        // no scale is divided by it.
        if (width <= 0) return null;
        // A file 4096 pixels wide with regionSize 2048 gives scale 0.5.
        return new RegionColorImage(mainFile, (float) regionSize / width);
    }

    public File getFile() {
        return file;
    }

    /** regionSize over the file's width. */
    public float getScale() {
        return scale;
    }

    /**
     * Each call makes a new provider on the same file.
     */
    public FillBitmapProvider getProvider() {
        return new FillBitmapProvider(file);
    }

    public RegionDecoder getRegionDecoder() {
        // Each call returns a new decoder with its own state; init ignores its context and Uri and
        // opens the file instead.
        return new RegionDecoder() {
            private BitmapRegionDecoder decoder;

            @Override
            public Point init(Context context, Uri uri) throws Exception {
                decoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                // The full image size, which the rectangles given to decodeRegion refer to.
                return new Point(decoder.getWidth(), decoder.getHeight());
            }

            @Override
            public synchronized Bitmap decodeRegion(Rect rect, int sampleSize) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                return decoder.decodeRegion(rect, options);
            }

            @Override
            public boolean isReady() {
                // Ready only between a successful init and recycle.
                return decoder != null && !decoder.isRecycled();
            }

            @Override
            public synchronized void recycle() {
                if (decoder != null) decoder.recycle();
            }
        };
    }
}
