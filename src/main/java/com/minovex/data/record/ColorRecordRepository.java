/*
 * Writes a picture's colour state to color_imgs and tells listeners through a local, in-process
 * broadcast. A subclass overrides onRecordChanged, calls register to start hearing changes and
 * unregister to stop; broadcasts sent while it is unregistered are missed.
 */
package com.minovex.data.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.MyWorkEntity;

/**
 * The colour state of each picture (1 in progress, 2 complete, 3 reset), kept in color_imgs.
 * A change is told to every registered repository through onRecordChanged.
 */
public class ColorRecordRepository {
    private static final String ACTION = "com.minovex.COLOR_RECORD_CHANGED";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_STATE = "state";

    private final Context context;
    /**
     * Reads the id and state back from the intent; a missing state arrives as 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            onRecordChanged(intent.getStringExtra(EXTRA_ID), intent.getIntExtra(EXTRA_STATE, 0));
        }
    };

    public ColorRecordRepository(Context context) {
        // The application context outlives any screen, so a registered repository holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    public static void save(Context context, String id, MyWorkEntity work) {
        updateState(context, id, work.getState());
    }

    public static void updateState(Context context, String id, int state) {
        // The database is written first, on the caller's thread, so a listener that rereads the
        // row finds the new state; LocalBroadcastManager delivers the broadcast later on the main
        // thread.
        ColorImageRepo.getInstance().getDatabase().imgDao().updateState(id, state);
        Intent intent = new Intent(ACTION).putExtra(EXTRA_ID, id).putExtra(EXTRA_STATE, state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void onRecordChanged(String id, int result) {
    }

    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
