/*
 * Answers whether a moment falls on the current local calendar day.
 */
package com.minovex.library.base;

import java.util.Calendar;

public final class DateUtil {
    private DateUtil() {
    }

    /** Whether the time falls on the current local day. */
    public static boolean isToday(long millis) {
        // Both calendars use the default time zone. Because year and day of year are compared,
        // 23:59 yesterday gives false.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
