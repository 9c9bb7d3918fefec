/*
 * Painted but never recorded, so it stays out of saves, and a BlockFillOperation on the region
 * removes it.
 */
package com.minovex.color.fill.model.area.operation;

/** Paints region area with color, as a mark that is not part of the work. */
public class FillOperation extends ColorOperation {
    public int color;
    public int area;
}
