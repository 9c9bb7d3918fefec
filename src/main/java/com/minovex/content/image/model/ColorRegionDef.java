/*
 * A plain mutable pair of a colour string and a set of region keys, with public fields.
 */
package com.minovex.content.image.model;

import java.util.Set;

/** One colour number: its colour and the keys of its regions. */
public class ColorRegionDef {
    public Set<Integer> blockIds;
    public String colorHex;

    /**
     * The set is kept as given, not copied.
     */
    public ColorRegionDef(String colorHex, Set<Integer> blockIds) {
        this.colorHex = colorHex;
        this.blockIds = blockIds;
    }
}
