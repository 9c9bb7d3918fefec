/*
 * The Room row of the source URLs behind one picture's downloaded files, keyed by the picture id.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/** The URLs a picture's files were downloaded from (img_download_cache). */
@Entity(tableName = "img_download_cache")
public class DownloadCacheEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "img_id")
    public String imgId = "";
    /**
     * origin, region and colored map to columns with the same names.
     */
    public String origin;
    public String region;
    public String colored;
}
