/*
 * The area set may be null, which makes the operation do nothing; each listed region is reset on
 * its own.
 */
package com.minovex.color.fill.model.area.operation;

import java.util.Set;

/** Takes the marks off regions: each gets back its fill colour, or the ground if unfilled. */
public class BlockFillOperation extends ColorOperation {
    public Set<Integer> areas;
}
