/*
 * Holds a picture's numbering in two parts. A lookup table maps numbers to region keys, and keys
 * back to numbers and label centres. A fill state records which regions each number has filled,
 * which numbers are complete and which labels remain. init must run before either part is read; a
 * second call writes into the same fill state instead of starting over. FillState is an inner
 * class that reads the outer center table, and only its label map is synchronized.
 */
package com.minovex.color.fill.model.area;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The numbers of a picture: which regions each number (block) has, where their labels go, and
 * which of them are filled.
 */
public class AreaData {
    private final CenterTable centerTable = new CenterTable();
    private final FillState fillState = new FillState();

    public void init(HashMap<Integer, ColorRegionData> centers, HashMap<Integer, Set<Integer>> blockMap,
                     HashMap<Integer, ColorRegion> areaMap) {
        // The maps are stored, not copied, so later changes to them show in the table.
        centerTable.centers = centers;
        centerTable.blocks = blockMap;
        for (Map.Entry<Integer, Set<Integer>> block : blockMap.entrySet()) {
            Set<Integer> filled = new HashSet<>();
            for (int key : block.getValue()) {
                centerTable.blockOfKey.put(key, block.getKey());
                if (areaMap != null && areaMap.containsKey(key)) {
                    filled.add(key);
                } else {
                    // Every region not in the area map gets a label slot; its centre is null when
                    // centers lacks the key.
                    fillState.numberSlots.put(key, new NumberSlot(block.getKey(), centers.get(key)));
                }
            }
            fillState.filled.put(block.getKey(), filled);
            // A number is complete when all its regions were already filled, so a number with an
            // empty region set is complete at once.
            if (filled.size() == block.getValue().size()) {
                fillState.completeBlocks.add(block.getKey());
            }
        }
    }

    public CenterTable getCenterTable() {
        return centerTable;
    }

    public FillState getFillState() {
        return fillState;
    }

    /** The regions of a number; with ignoreAntiAlias, without the slivers too small for a label. */
    public Set<Integer> getBlockSet(int block, boolean ignoreAntiAlias) {
        Set<Integer> keys = centerTable.getAreas(block);
        // Without ignoreAntiAlias the table's own set is returned, so changing it changes the
        // table.
        if (keys == null || !ignoreAntiAlias) return keys;
        Set<Integer> out = new HashSet<>();
        for (int key : keys) {
            ColorRegionData center = centerTable.getCenter(key);
            // Regions with no known centre are dropped along with those of size 1 or less.
            if (center != null && center.size > 1) out.add(key);
        }
        return out;
    }

    public static class CenterTable {
        private HashMap<Integer, ColorRegionData> centers = new HashMap<>();
        private HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        private final HashMap<Integer, Integer> blockOfKey = new HashMap<>();

        public ColorRegionData getCenter(int regionKey) {
            return centers.get(regionKey);
        }

        public Set<Integer> getAreas(int block) {
            return blocks.get(block);
        }

        public int getAreaCount(int block) {
            Set<Integer> keys = blocks.get(block);
            return keys == null ? 0 : keys.size();
        }

        public int getBlockCount() {
            return blocks.size();
        }

        /** The number a region belongs to, or null. */
        public Integer getBlock(int regionKey) {
            return blockOfKey.get(regionKey);
        }
    }

    public class FillState {
        /**
         * Only init writes this, and markAreaFilled does not add to it, so isAreaFilled and
         * getFilledCount keep init's view.
         */
        private final HashMap<Integer, Set<Integer>> filled = new HashMap<>();
        private final Set<Integer> completeBlocks = new HashSet<>();
        /**
         * A synchronized map; getNumberSlots holds its lock while copying, as iterating such a map
         * requires.
         */
        private final Map<Integer, NumberSlot> numberSlots = Collections.synchronizedMap(new HashMap<>());

        public boolean isAreaFilled(int block, int regionKey) {
            Set<Integer> keys = filled.get(block);
            return keys != null && keys.contains(regionKey);
        }

        public Set<Integer> getBlockAreas(int block) {
            return centerTable.getAreas(block);
        }

        public Set<Integer> getFilledAreas(int block) {
            return filled.get(block);
        }

        public void markAreaFilled(int regionKey) {
            numberSlots.remove(regionKey);
        }

        public void markBlockComplete(int block) {
            // Nothing here checks that all of the number's regions are filled.
            completeBlocks.add(block);
        }

        public int getCompleteBlockCount() {
            return completeBlocks.size();
        }

        public int[] getCompleteBlocks() {
            int[] out = new int[completeBlocks.size()];
            int i = 0;
            // Order follows the set's iteration and is not sorted.
            for (int block : completeBlocks) out[i++] = block;
            return out;
        }

        public int getFilledCount(int block) {
            Set<Integer> keys = filled.get(block);
            return keys == null ? 0 : keys.size();
        }

        /** The labels still to draw: one per unfilled region. */
        public Map<Integer, NumberSlot> getNumberSlots() {
            synchronized (numberSlots) {
                return new HashMap<>(numberSlots);
            }
        }
    }

    public static class NumberSlot {
        /** The zero-based number; below 0 when unknown. */
        public int number;
        public ColorRegionData center;

        NumberSlot(int number, ColorRegionData center) {
            this.number = number;
            this.center = center;
        }
    }
}
