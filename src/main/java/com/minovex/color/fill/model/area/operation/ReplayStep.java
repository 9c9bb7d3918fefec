/*
 * The callback runs on the fill machine's worker thread, not the main thread; a null callback is
 * skipped.
 */
package com.minovex.color.fill.model.area.operation;

/** Work to run once the fill machine has done everything queued before it. */
public class ReplayStep {
    public Runnable callback;
}
