/*
 * Queries and updates the picture rows of color_imgs. Daily pictures sort correctly as text
 * because the yyyy-MM-dd form orders the same way the dates do.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

@Dao
public interface ImgDao {
    @Query("SELECT * FROM color_imgs WHERE id = :id")
    ImgEntity get(String id);

    @Query("SELECT * FROM color_imgs WHERE category = :category ORDER BY sort")
    List<ImgEntity> getByCategory(String category);

    /** The daily pictures, the newest day first. */
    @Query("SELECT * FROM color_imgs WHERE day IS NOT NULL ORDER BY day DESC")
    List<ImgEntity> getDaily();

    /**
     * Only the state column changes, so category, sort and the URLs stay; an unknown id changes no
     * row.
     */
    @Query("UPDATE color_imgs SET state = :state WHERE id = :id")
    void updateState(String id, int state);

    /**
     * REPLACE overwrites the whole row, state included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ImgEntity entity);

    @Query("DELETE FROM color_imgs WHERE id = :id")
    void deleteById(String id);
}
