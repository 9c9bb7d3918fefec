/*
 * Reads and writes unlock_record, where a row marks a picture as unlocked.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.ImgRecord;

@Dao
public interface ImgExtraDao {
    /**
     * Null means no unlock was recorded.
     */
    @Query("SELECT * FROM unlock_record WHERE img_id = :imgId")
    ImgRecord get(String imgId);

    /**
     * Inserting again replaces the stored time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ImgRecord record);
}
