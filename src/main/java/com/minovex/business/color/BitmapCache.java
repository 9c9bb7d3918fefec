/*
 * Holds at most one bitmap behind a soft reference in a lazily created single instance, so the
 * garbage collector may drop it under memory pressure and getBitmap can then return null.
 */
package com.minovex.business.color;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class BitmapCache {
    private static  BitmapCache instance;
    private Reference<Bitmap> bitmapRef;

    private BitmapCache() {}

    public static BitmapCache getInstance() {
        if(instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void setBitmap(Bitmap bitmap) {
        if(bitmapRef != null) {
            bitmapRef.clear();
        }
        bitmapRef = new SoftReference<>(bitmap);
    }

    public Bitmap getBitmap() {
        if(bitmapRef == null) {
            return null;
        }
        return bitmapRef.get();
    }

    /**
     * Only the referent is cleared and the reference object stays, so getBitmap returns null
     * through get() afterwards.
     */
    public void clearBitmap() {
        if(bitmapRef != null) {
            bitmapRef.clear();
        }
    }
}
