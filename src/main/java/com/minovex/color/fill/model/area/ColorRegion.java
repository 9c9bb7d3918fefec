/*
 * Holds the ARGB colour a filled region got; the fill engine stores one per filled key.
 */
package com.minovex.color.fill.model.area;

/** The colour a region was filled with (a value of {@code <id>edited_area}). */
public class ColorRegion {
    public int color;
}
