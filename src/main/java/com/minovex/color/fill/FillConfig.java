/*
 * Fixed switches and sizes that decide how line art is loaded. Every switch returns false, so a
 * picture loads as one PNG bitmap at its own size with no foreground. The region size of 2048 only
 * takes effect when the region decoder is switched on.
 */
package com.minovex.color.fill;

/** How pictures are loaded for colouring. */
public final class FillConfig {
    private FillConfig() {
    }

    /** Whether the line art is shown at a base factor below its size (see getScaleRate). */
    public static boolean isScaleEnabled() {
        return false;
    }

    /**
     * Only read when isScaleEnabled is true; 1 keeps the line art at its own size.
     */
    public static float getScaleRate() {
        return 1f;
    }

    /** Whether the line art is read in regions (large pictures) rather than as one bitmap. */
    public static boolean useRegionDecoder() {
        return false;
    }

    /** The size the region decoder reads the line art at. */
    public static int getRegionSize() {
        return 2048;
    }

    /** Whether the line art is a PDF ({@code <id>pdf}) rather than a PNG ({@code <id>png}). */
    public static boolean isPdfMode() {
        return false;
    }

    /** Whether a separate foreground ({@code <id>foreg}) is drawn over the colours. */
    public static boolean isForegroundEnabled() {
        return false;
    }
}
