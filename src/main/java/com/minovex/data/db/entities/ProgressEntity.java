/*
 * The Room row that counts one picture's filled regions against its total.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** How far a picture is coloured (img_progress): filled regions of all. */
@Entity(tableName = "img_progress")
public class ProgressEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    public String imgId = "";
    /**
     * With 30 of 120 filled, the picture is a quarter done; a total of 0 gives no ratio.
     */
    public int filled;
    public int total;
    @ColumnInfo(name = "update_time")
    public long updateTime;
}
