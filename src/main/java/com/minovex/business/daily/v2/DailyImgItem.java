/*
 * An immutable daily row; DailyFragment sets isNew only on the first picture whose state is 0, and
 * number from its parsed day.
 */
package com.minovex.business.daily.v2;

import com.minovex.data.db.entities.ImgEntity;

/** A daily picture; number is its day of the month. */
public class DailyImgItem extends DailyItem {
    public final ImgEntity imgEntity;
    public final boolean isNew;
    public final int number;

    public DailyImgItem(ImgEntity imgEntity, boolean isNew, int number) {
        this.imgEntity = imgEntity;
        this.isNew = isNew;
        this.number = number;
    }
}
