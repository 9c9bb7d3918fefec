/*
 * The Room declaration of the eight entity tables and the DAOs that reach them; Room generates the
 * implementation. Any change to an entity changes the schema, so Room then needs a higher version
 * and a migration, or it will not open a file of the old schema.
 */
package com.minovex.data.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.ClassifyDao;
import com.minovex.data.db.dao.DownloadCacheDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgExtraDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.ProgressDao;
import com.minovex.data.db.entities.BonusRecord;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ClassifyEntity;
import com.minovex.data.db.entities.DownloadCacheEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.ProgressEntity;

/** pbn.db, opened by ColorImageRepo. */
@Database(version = 7, exportSchema = false, entities = {ImgEntity.class, CategoryEntity.class,
        ClassifyEntity.class, ImgRecord.class, MyWorkEntity.class, DownloadCacheEntity.class,
        ProgressEntity.class, BonusRecord.class})
public abstract class ColorDatabase extends RoomDatabase {
    public abstract ImgDao imgDao();

    public abstract CategoryDao categoryDao();

    // Reaches unlock_record, the table of ImgRecord.
    public abstract ImgExtraDao imgExtraDao();

    public abstract DownloadCacheDao downloadCacheDao();

    public abstract ProgressDao progressDao();

    public abstract ClassifyDao classifyDao();

    public abstract MyWorkDao myWorkDao();
}
