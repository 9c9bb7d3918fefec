/*
 * Coordinates are region-map pixels; a tap outside the canvas size is dropped before any lookup.
 */
package com.minovex.color.fill.model.area.operation;

/** A tap at (x, y) of the region map while number blockNo is selected; state is its colour. */
public class ClickOperation extends ColorOperation {
    public int blockNo;
    public int state;
    public int x;
    public int y;
}
