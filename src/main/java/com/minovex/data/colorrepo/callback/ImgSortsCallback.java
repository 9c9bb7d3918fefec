/*
 * A Room creation callback that rebuilds color_imgs rows from the picture beans stored beside each
 * work.
 */
package com.minovex.data.colorrepo.callback;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.minovex.business.color.storage.ColorStorage;
import com.minovex.data.db.entities.ImgEntity;

/**
 * When pbn.db is made anew, the pictures of the user's works come back from their
 * {@code <id>imgbean} files, first the newest, so that the works open before the library loads.
 */
public class ImgSortsCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        // sort numbers only the rows that are written: with works A, B and C where B's bean is
        // missing, A gets 0 and C gets 1.
        int sort = 0;
        for (Pair<String, Long> work : ColorStorage.listWorkIds(0)) {
            ImgEntity img = ColorStorage.readImgEntity(work.first);
            if (img == null) continue;
            // Only the listed columns are written, so day, altUrl, cover and coloredUrls keep
            // their defaults. Room stores booleans as integers, so free is written as 1 or 0.
            db.execSQL("INSERT OR REPLACE INTO `color_imgs` (`id`, `category`, `sort`, `type`, `access`, `state`, "
                            + "`sizeType`, `free`, `thumbnail`, `image`, `region`, `colors`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{img.getId(), img.getCategory(), sort++, img.getType(), img.getAccess(), img.getState(),
                            img.getSizeType(), img.isFree() ? 1 : 0, img.getThumbnail(), img.getImage(), img.getRegion(), img.getColors()});
        }
    }
}
