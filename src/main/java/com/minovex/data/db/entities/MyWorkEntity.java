/*
 * The Room row for one of the user's works, keyed by the picture's id. PackRepository attaches
 * these rows to packs, and UserHistoryCallback rebuilds them from disk.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** A picture the user has coloured (my_works): state 1 in progress, 2 complete. */
@Entity(tableName = "my_works")
public class MyWorkEntity {
    @PrimaryKey
    @NonNull
    private String id = "";
    /**
     * ColorRecordRepository.save copies this value into the picture's state in color_imgs.
     */
    private int state;
    /** 2 when the work was started from the picture's start, else 1. */
    private int type;
    private String extra;
    private String url;
    /**
     * Rows rebuilt by UserHistoryCallback take the time that listWorkIds pairs with the work.
     */
    @ColumnInfo(name = "update_time")
    private long updateTime;

    @NonNull
    public String getId() {
        return id;
    }

    /**
     * Deleting by this id, as CategoryStore.removeImg does, removes the whole work row.
     */
    public void setId(@NonNull String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
