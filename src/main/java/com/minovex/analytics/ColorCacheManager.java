/*
 * A single shared instance. remove clears the BitmapCache hand-off bitmap without looking at the
 * id, so removing any work clears it.
 */
package com.minovex.analytics;

import com.minovex.business.color.BitmapCache;

/** Drops what is cached in memory of a work, so that it is not shown after its files change. */
public final class ColorCacheManager {
    private static final ColorCacheManager INSTANCE = new ColorCacheManager();

    public static ColorCacheManager getInstance() {
        return INSTANCE;
    }

    /** The hand-off bitmap between screens may be this work's; it is cleared. */
    public void remove(String id) {
        BitmapCache.getInstance().clearBitmap();
    }
}
