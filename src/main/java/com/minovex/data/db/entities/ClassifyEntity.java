/*
 * The Room row that records how the user classified one picture and when.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** How the user classified a picture (img_classify). */
@Entity(tableName = "img_classify")
public class ClassifyEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    @ColumnInfo(name = "classify")
    private int classify;
    /**
     * The field is named time but the column is update_time, so queries must use the column name.
     */
    @ColumnInfo(name = "update_time")
    private long time;

    @NonNull
    public String getImgId() {
        return imgId;
    }

    /**
     * ClassifyDao.insert replaces rows by this key, so a picture holds only one classification.
     */
    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
