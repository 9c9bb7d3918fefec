/*
 * Adds a picture row to the image table only when no row with that id exists yet, so a stored row
 * and its placement are never overwritten.
 */
package com.minovex.color.img.cache;

import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.entities.ImgEntity;

/**
 * Keeps a picture that came outside the category lists in pbn.db, so that it opens like the others.
 * A picture already stored keeps its row (its category and place).
 */
public final class ImgCacheHelper {
    private ImgCacheHelper() {
    }

    public static void cache(ImgEntity entity) {
        ImgDao dao = ColorImageRepo.getInstance().getDatabase().imgDao();
        // A null entity or an id that is already present leaves the table unchanged.
        if (entity == null || dao.get(entity.getId()) != null) return;
        dao.insert(entity);
    }
}
