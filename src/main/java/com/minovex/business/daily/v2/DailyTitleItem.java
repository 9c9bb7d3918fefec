/*
 * Immutable; DailyFragment builds it with gifEnabled true and the first daily picture, only while
 * today's gift is unclaimed.
 */
package com.minovex.business.daily.v2;

/** The title card: today's picture, with the gift while it is not claimed. */
public class DailyTitleItem extends DailyItem {
    public final boolean gifEnabled;
    public final DailyImgItem imgItem;

    public DailyTitleItem(boolean gifEnabled, DailyImgItem imgItem) {
        this.gifEnabled = gifEnabled;
        this.imgItem = imgItem;
    }
}
