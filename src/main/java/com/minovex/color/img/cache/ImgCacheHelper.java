package com.minovex.color.img.cache;

import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.ImgEntity;

/** Keeps a picture that came outside the category lists in pbn.db, so that it opens like the others. */
public final class ImgCacheHelper {
    private ImgCacheHelper() {
    }

    public static void cache(ImgEntity entity) {
        if (entity == null) return;
        ColorImageRepo.getInstance().getDatabase().imgDao().insert(entity);
    }
}
