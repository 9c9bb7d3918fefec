/*
 * A mutable step record; the empty constructor leaves both fields 0. One key may appear in several
 * entries, and the latest wins on replay.
 */
package com.minovex.color.fill.model.area.operation;

/** One fill step: region {@code pixel} (its key in the region map) filled with {@code color}. */
public class ColorEntry {
    public int pixel;
    public int color;

    public ColorEntry() {
    }

    public ColorEntry(int pixel, int color) {
        this.pixel = pixel;
        this.color = color;
    }
}
