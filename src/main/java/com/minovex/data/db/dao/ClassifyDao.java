/*
 * Reads and replaces the single classification row of a picture in img_classify.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.ClassifyEntity;

@Dao
public interface ClassifyDao {
    /**
     * Null when the picture was never classified.
     */
    @Query("SELECT * FROM img_classify WHERE img_id = :imgId")
    ClassifyEntity get(String imgId);

    /**
     * REPLACE overwrites the row with the same img_id, and the returned value is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ClassifyEntity entity);
}
