/*
 * Lists, stores and deletes the user's works in my_works.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.MyWorkEntity;

import java.util.List;

@Dao
public interface MyWorkDao {
    /**
     * The query sets no order.
     */
    @Query("SELECT * FROM my_works")
    List<MyWorkEntity> getAll();

    /**
     * A work saved again under its id replaces the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MyWorkEntity entity);

    @Query("DELETE FROM my_works WHERE id = :id")
    void deleteById(String id);
}
