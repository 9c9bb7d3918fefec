/*
 * An immutable header; DailyItemHelper compares year and month to decide when a new header starts.
 */
package com.minovex.business.daily.v2;

/** The header of a month; month counts from 1. */
public class DailyMonthItem extends DailyItem {
    public final int year;
    public final int month;
    public final String title;

    public DailyMonthItem(int year, int month, String title) {
        this.year = year;
        this.month = month;
        this.title = title;
    }
}
