/*
 * Reads category pictures from pbn.db and removes works by calling the DAOs of the database it was
 * given.
 */
package com.minovex.data.colorrepo;

import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/** The pictures of the categories, as the last category load stored them in pbn.db. */
public class CategoryStore {
    private final ColorDatabase database;

    /**
     * The constructor is package-private, so only code in this package builds the store and hands
     * it its database.
     */
    CategoryStore(ColorDatabase database) {
        this.database = database;
    }

    public List<ImgEntity> getImgs(String categoryId) {
        // Pictures come ordered by their sort column, and an unknown category gives an empty list.
        return database.imgDao().getByCategory(categoryId);
    }

    /** Drops the picture's work from my_works; the picture stays in its category. */
    public void removeImg(String imgId) {
        database.myWorkDao().deleteById(imgId);
    }
}
