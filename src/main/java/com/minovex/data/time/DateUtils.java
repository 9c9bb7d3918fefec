/*
 * Gives the local date as one comparable number.
 */
package com.minovex.data.time;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    /** Today as yyyymmdd in local time; it grows from day to day. */
    public static int getToday() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; month 3, day 5 of year Y gives Y*10000 +
        // 305.
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
