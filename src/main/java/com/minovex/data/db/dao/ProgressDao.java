/*
 * Stores and clears the fill progress of each picture in img_progress.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.ProgressEntity;

@Dao
public interface ProgressDao {
    /**
     * There is one row per img_id, and a newer count replaces the older one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ProgressEntity entity);

    /**
     * Nothing happens for an id without a row.
     */
    @Query("DELETE FROM img_progress WHERE img_id = :imgId")
    void deleteByImgId(String imgId);
}
