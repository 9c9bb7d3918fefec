/*
 * Wraps one picture id. delete removes that picture's progress rows through progressDao of the
 * repo's database.
 */
package com.minovex.analytics;

import com.minovex.data.colorrepo.ColorImageRepo;

/** The stored progress record of a picture (img_progress). */
public class ImageRecordWriter {
    private final String id;

    public ImageRecordWriter(String id) {
        this.id = id;
    }

    public void delete() {
        ColorImageRepo.getInstance().getDatabase().progressDao().deleteByImgId(id);
    }
}
