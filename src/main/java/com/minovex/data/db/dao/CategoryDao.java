/*
 * Reads and writes the categories table and, on insert, stores each category's pictures in
 * color_imgs.
 */
package com.minovex.data.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

@Dao
public abstract class CategoryDao {
    @Query("SELECT * FROM categories ORDER BY sort")
    public abstract List<CategoryEntity> getAll();

    @Query("DELETE FROM categories")
    public abstract void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCategories(List<CategoryEntity> categories);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertImg(ImgEntity img);

    /**
     * Null when the picture has no row yet.
     */
    @Query("SELECT state FROM color_imgs WHERE id = :id")
    abstract Integer getImgState(String id);

    /** Stores the categories and their pictures in order; a picture keeps the user's colour state. */
    public void insertAll(List<CategoryEntity> categories) {
        insertCategories(categories);
        for (CategoryEntity category : categories) {
            if (category.getImgs() == null) continue;
            int sort = 0;
            for (ImgEntity img : category.getImgs()) {
                // REPLACE deletes the old row before it inserts, so the user's state is read first
                // and put back; a new picture starts at 0.
                Integer state = getImgState(img.getId());
                img.setState(state == null ? 0 : state);
                img.setCategory(category.getId());
                // sort restarts at 0 for each category and orders pictures within one category. A
                // picture listed by two categories ends up in the later one, because id is the
                // key.
                img.setSort(sort++);
                insertImg(img);
            }
        }
    }
}
