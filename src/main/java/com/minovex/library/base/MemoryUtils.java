/*
 * Reports heap in use and the heap limit as text.
 */
package com.minovex.library.base;

public final class MemoryUtils {
    private MemoryUtils() {
    }

    public static String getMemoryInfo() {
        Runtime rt = Runtime.getRuntime();
        // Shifting by 20 turns bytes into whole MiB, rounding down. For example, 52,428,800 bytes
        // gives 50.
        long used = (rt.totalMemory() - rt.freeMemory()) >> 20;
        return "used " + used + "M of " + (rt.maxMemory() >> 20) + "M";
    }
}
