/*
 * A Room creation callback that refills my_works from the work files on disk.
 */
package com.minovex.data.colorrepo.callback;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.minovex.business.color.storage.ColorStorage;

/**
 * When pbn.db is made anew (first start, or a schema too old to migrate), the user's works are
 * listed again from the progress files they left on disk.
 */
public class UserHistoryCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        for (Pair<String, Long> work : ColorStorage.listWorkIds(-1)) {
            // A work with an info file counts as complete (2), and any other work as in progress
            // (1).
            int state = ColorStorage.hasInfoFile(work.first) ? 2 : 1;
            // type is always 1, and update_time is the time listWorkIds pairs with the id; if an
            // id repeats, its last row wins.
            db.execSQL("INSERT OR REPLACE INTO `my_works` (`id`, `state`, `type`, `update_time`) VALUES (?, ?, 1, ?)",
                    new Object[]{work.first, state, work.second});
        }
    }
}
