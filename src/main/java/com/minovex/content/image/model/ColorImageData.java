/*
 * Holds one picture's colouring data in final fields that the constructor sets once and the
 * getters read.
 */
package com.minovex.content.image.model;

import com.minovex.color.fill.model.area.ColorRegionData;

import java.util.HashMap;

/** What colouring a picture needs beside its files: its numbers, label places and preset regions. */
public class ColorImageData {
    private final String workId;
    private final int colorType;
    private final ColorRegionDef[] regionDefs;
    private final HashMap<Integer, ColorRegionData> regionData;
    private final int[] defaultColorIds;

    /**
     * The arrays and the map are kept as passed, not copied, so a later change by the caller shows
     * through the getters.
     */
    public ColorImageData(String workId, int colorType, ColorRegionDef[] regionDefs,
                          HashMap<Integer, ColorRegionData> regionData, int[] defaultColorIds) {
        this.workId = workId;
        this.colorType = colorType;
        this.regionDefs = regionDefs;
        this.regionData = regionData;
        this.defaultColorIds = defaultColorIds;
    }

    public String getWorkId() {
        return workId;
    }

    /** 1: a picture to colour; 2: a coloured picture. */
    public int getColorType() {
        return colorType;
    }

    public ColorRegionDef[] getRegionDefs() {
        return regionDefs;
    }

    public HashMap<Integer, ColorRegionData> getRegionData() {
        return regionData;
    }

    /** Region keys coloured from the start. */
    public int[] getDefaultColorIds() {
        return defaultColorIds;
    }
}
