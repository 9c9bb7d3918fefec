package com.minovex.business.color.draw.dialog;

import android.os.Handler;

import com.minovex.business.color.storage.ColorStorage;
import com.minovex.color.fill.data.source.task.FillTask;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Reads stored fill steps on the calling thread and delivers them on the handler's thread.
 */
public class ListLoadTask implements Runnable {

    private final Handler handler;
    private final Consumer<List<FillTask>> callback;
    private final String imageId;
    private boolean cancelled = false;

    public ListLoadTask(String imageId, Handler handler, Consumer<List<FillTask>> callback) {
        this.imageId = imageId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<FillTask> data = ColorStorage.readExecutedTasks(imageId);
        // The lock is on the class and shared by all instances. Calling cancel() after this check
        // does not stop the post.
        synchronized (ListLoadTask.class) {
            if (cancelled) {
                return;
            }
        }
        handler.post(() -> deliverResult(data));
    }

    private void deliverResult(List<FillTask> data) {
        // Consumer.accept may throw. The exception is printed and the result is dropped.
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
