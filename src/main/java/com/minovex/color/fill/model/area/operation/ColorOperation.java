package com.minovex.color.fill.model.area.operation;

/** An operation for the fill machine. */
public abstract class ColorOperation {
}
