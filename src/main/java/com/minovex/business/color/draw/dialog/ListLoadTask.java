/*
 * Reads the stored steps for an image on whatever thread runs it. It then posts them to the
 * handler's thread for the consumer, unless cancel was called before the check.
 */
package com.minovex.business.color.draw.dialog;

import android.os.Handler;

import com.minovex.business.color.storage.ColorStorage;
import com.minovex.color.fill.model.area.operation.ColorEntry;

import io.reactivex.functions.Consumer;

import java.util.List;

public class ListLoadTask implements Runnable {

    private final Handler handler;
    private final Consumer<List<ColorEntry>> callback;
    private final String imageId;
    private boolean cancelled = false;

    public ListLoadTask(String imageId, Handler handler, Consumer<List<ColorEntry>> callback) {
        this.imageId = imageId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<ColorEntry> data = ColorStorage.readExecutedTasks(imageId);
        // The flag is read under a lock on the class object, shared by all instances; the
        // consumer's exceptions are printed in deliverResult, not rethrown.
        synchronized (ListLoadTask.class) {
            if (cancelled) {
                return;
            }
        }
        handler.post(() -> deliverResult(data));
    }

    private void deliverResult(List<ColorEntry> data) {
        try {
            callback.accept(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void cancel() {
        synchronized (ListLoadTask.class) {
            cancelled = true;
        }
    }
}
