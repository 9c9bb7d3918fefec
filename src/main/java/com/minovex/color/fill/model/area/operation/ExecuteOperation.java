/*
 * The machine reads only task.pixel and color; the colour inside task and state are not used
 * there.
 */
package com.minovex.color.fill.model.area.operation;

/** Replays a stored step: region task.pixel filled with color. */
public class ExecuteOperation extends ColorOperation {
    public ColorEntry task;
    public int color;
    public int state;
}
