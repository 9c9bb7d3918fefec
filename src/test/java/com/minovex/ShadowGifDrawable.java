/*
 * Replaces GifDrawable's resource factory in the Robolectric tests that load this shadow, so code
 * that builds GIFs from resources can run on the JVM.
 */
package com.minovex;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Stand-in for the native GIF decoder of android-gif-drawable, which the JVM that hosts
 * Robolectric cannot load: no GIF is decoded, and createFromResource answers null as it does
 * for a GIF it cannot read.
 */
@Implements(GifDrawable.class)
public class ShadowGifDrawable {
    @Implementation
    protected static GifDrawable createFromResource(Resources res, int id) {
        // Always null, so every caller takes the path it uses for an unreadable GIF.
        return null;
    }
}
