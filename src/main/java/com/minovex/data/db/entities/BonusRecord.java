/*
 * The Room row for one claimed bonus picture.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/** A bonus picture claimed through a link (bonus_record). */
@Entity(tableName = "bonus_record")
public class BonusRecord {
    /**
     * Because of autoGenerate, an id of 0 on insert lets SQLite pick the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String linkId;
    public String imgId;
    /**
     * Only claimTime has a renamed column; the other columns use their field names.
     */
    @ColumnInfo(name = "claim_time")
    public long claimTime;
    public int sort;
}
