/*
 * A mutable label position for one region; getBlockSet treats a size of 1 or less as too small for
 * a label.
 */
package com.minovex.color.fill.model.area;

/** Where a region's number goes, in region-map pixels: its centre and its radius. */
public class ColorRegionData {
    public int x;
    public int y;
    public int size;

    public ColorRegionData(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
    }
}
