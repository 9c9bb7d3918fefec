/*
 * Callbacks for the outcomes of a fill tap on the colouring view: no colour chosen, a busy check
 * that can drop the tap, fill start, a wrong region, a filled region, and a completed number. The
 * counts in the last two give progress within one number and across all numbers.
 */
package com.minovex.color.fill;

/** What the colouring view tells its screen about the taps it fills. */
public interface ColorByNumListener {
    /**
     * The tap had no colour chosen to fill with.
     */
    void onNoColorSelected();

    /** The machine is still filling; true drops the tap. */
    boolean onMachineBusy();

    /**
     * A fill is about to begin for the tapped region.
     */
    void onFillStart();

    /** A region of the number was filled: filledCount of its regionCount regions are done. */
    void onAreaFilled(int block, int filledCount, int regionCount);

    /** A number is complete: completeBlocks of blockCount numbers are done. */
    void onBlockComplete(int completeBlocks, int blockCount);

    /** The tap was on a region of another number. */
    void onFillWrong();
}
