/*
 * Marks the user's existing works as unlocked during a schema migration.
 */
package com.minovex.data.colorrepo;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Part of the migration to version 7, which brings locked pictures: a picture the user had
 * already coloured stays open, so each work gets its unlock record.
 */
class ImgAccessMigration {
    static void migrate(SupportSQLiteDatabase database) {
        // Every work gets one unlock row with the same migration time, read once; because of
        // REPLACE, running it again only refreshes those times.
        database.execSQL("INSERT OR REPLACE INTO `unlock_record` (`img_id`, `update_time`) SELECT `id`, ? FROM `my_works`",
                new Object[]{System.currentTimeMillis()});
    }
}
