package com.minovex.color.fill.model.area.image;

/** The line art of a picture being coloured. */
public abstract class ColorImageBase {
}
