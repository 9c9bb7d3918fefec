/*
 * Cuts text down to a maximum length.
 */
package com.minovex.common.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text cut to at most maxLen characters. */
    public static String truncate(String text, int maxLen) {
        // Null text, or text within the limit, comes back unchanged; "hello" at 3 gives "hel".
        if (text == null || text.length() <= maxLen) return text;
        return text.substring(0, maxLen);
    }
}
