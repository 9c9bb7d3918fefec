/*
 * Appends each picture to target in the given order, first adding a month header whenever its year
 * and month differ from the last header already in target, found by a backward search, so target
 * may already hold rows.
 */
package com.minovex.business.daily.v2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Puts daily pictures into the list, each month's pictures under that month's header. */
public class DailyItemHelper {

    public static void appendImgItems(List<DailyImgItem> imgItems, List<DailyItem> target) {
        for (DailyImgItem item : imgItems) {
            DailyMonthItem month = createMonthItem(item);
            DailyMonthItem last = lastMonth(target);
            // Compared by year and month, not title, so input sorted by day gets one header per
            // month.
            if (last == null || last.year != month.year || last.month != month.month) {
                target.add(month);
            }
            target.add(item);
        }
    }

    private static DailyMonthItem lastMonth(List<DailyItem> items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof DailyMonthItem) {
                return (DailyMonthItem) items.get(i);
            }
        }
        return null;
    }

    /** The header of the picture's month, read from its day ("yyyy-MM-dd"). */
    public static DailyMonthItem createMonthItem(DailyImgItem item) {
        Calendar day = toCalendar(item.imgEntity.getDay());
        String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(day.getTime());
        return new DailyMonthItem(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, title);
    }

    static Calendar toCalendar(String day) {
        String[] parts = day.split("-");
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() zeroes the time so the calendar is that day's midnight; months are stored from
        // 0, hence the -1; a malformed string throws.
        c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return c;
    }
}
