/*
 * Stand-in for the ovideo replay-video encoder, a private library no registry serves (a real
 * encoder would outgrow its callers). It renders every frame for real from the input: the region
 * map and the line art, the fill steps applied in order, the watermark; and writes them to the
 * output path in a simple container:
 *   "OVID" | int width | int height | int frameCount | frameCount x (int length | PNG bytes)
 * (ints big-endian). A FileInput gives one frame per step (its colour in pixels), a BitmapInput
 * one frame per step with the colours of its overlay; then the end frame, held offset/padding
 * frames.
 */
package com.ober.ovideo.task;

import java.io.File;

public abstract class Input {
    /** The region map. */
    public File firstFile;
    /** The line art. */
    public File secondFile;
    public Watermark watermark;
}
