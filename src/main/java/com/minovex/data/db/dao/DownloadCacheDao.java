/*
 * Keeps one row of download URLs per picture in img_download_cache.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.DownloadCacheEntity;

@Dao
public interface DownloadCacheDao {
    /**
     * Null when nothing was cached for the picture.
     */
    @Query("SELECT * FROM img_download_cache WHERE img_id = :imgId")
    DownloadCacheEntity get(String imgId);

    /**
     * A second insert for the same img_id replaces the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DownloadCacheEntity entity);

    /**
     * Deleting an id that has no row does nothing.
     */
    @Query("DELETE FROM img_download_cache WHERE img_id = :imgId")
    void deleteByImgId(String imgId);
}
