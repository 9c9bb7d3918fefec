/*
 * A Room row whose presence marks a picture as unlocked, with the time of the unlock.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** The unlock of a locked picture (unlock_record). */
@Entity(tableName = "unlock_record")
public class ImgRecord {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    private String imgId = "";
    /**
     * Milliseconds since the epoch; ImgAccessMigration gives every migrated work the same value.
     */
    @ColumnInfo(name = "update_time")
    private long updateTime;

    @NonNull
    public String getImgId() {
        return imgId;
    }

    /**
     * ImgExtraDao.insert replaces rows by this key, so a second unlock only moves the time.
     */
    public void setImgId(@NonNull String imgId) {
        this.imgId = imgId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
