/*
 * Loads a thumbnail for the last pack in a list on a background thread, then shows it in a popup
 * anchored to a view. The caller receives the show step as a Runnable through the consumer, so it
 * can hold that step until the screen is able to display it. Only one load task and one popup
 * exist at a time: a new load cancels the old one, and a new popup dismisses the old one. The
 * shared handler schedules a five-second auto-dismiss, which a tap on the popup cancels before the
 * listener is notified.
 */
package com.minovex.business.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.Consumer;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.packs.JigsawPopupWindow;
import com.minovex.color.img.cache.ImgCacheHelper;
import com.minovex.data.pack.PackInfo;

import java.util.List;
import java.util.concurrent.ExecutionException;

class JigsawPopController {

    private JigsawPopListener listener;
    private View anchor;
    private Activity activity;
    private JigsawPopupWindow popup;
    private Handler handler;
    private BitmapLoadTask loadTask;

    /**
     * This is one stored instance, so removeCallbacks can find the runnable that was posted
     * earlier.
     */
    private Runnable dismissRunnable = this::dismissPopup;

    JigsawPopController(Activity activity, View anchor, Handler handler, JigsawPopListener popupListener) {
        this.handler = handler;
        this.listener = popupListener;
        this.activity = activity;
        this.anchor = anchor;
    }


    @SuppressLint("StaticFieldLeak")
    void showPopupForPacks(List<PackInfo> list, Consumer<Runnable> consumer) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the earlier load
        // never hands a popup to the consumer.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BitmapLoadTask(new ImageListHolder(list)) {

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapReady(bitmap);
            }

            protected void onBitmapReady(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                Runnable runnable = () -> showPopupBitmap(bitmap, list);
                // The popup is not shown here. The consumer decides when to run it.
                consumer.accept(runnable);
            }

            private void showPopupBitmap(Bitmap bitmap, List<PackInfo> list) {
                JigsawPopController.this.showPopup(bitmap, list.size());
            }
        };
        // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
        // waiting in the serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    void cancelLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void showPopup(Bitmap result, int packNum) {
        // The runnable may run long after the load finished, so the activity may already be
        // destroyed.
        if (activity.isDestroyed()) {
            return;
        }
        if (popup != null) {
            popup.dismiss();
        }
        // Drops any pending auto-dismiss left from the previous popup, so the new popup gets its
        // full five seconds.
        handler.removeCallbacks(dismissRunnable);
        popup = new JigsawPopupWindow(activity);

        popup.show(activity, anchor, result, packNum, this::onPopupClicked);

        Analytics.LibraryScreen.showWindow();
        // hide the popup automatically after five seconds
        handler.postDelayed(dismissRunnable, 5 * 1000);
    }

    private void onPopupClicked() {
        listener.onJigsawPopClicked();
        Analytics.LibraryScreen.clickWindow();
        // The timer is no longer needed once the popup is dismissed here.
        handler.removeCallbacks(dismissRunnable);
        popup.dismiss();
    }


    void dismissPopup() {
        // Does nothing when no popup has been created yet or the popup is already hidden.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    interface JigsawPopListener {
        void onJigsawPopClicked();
    }

    /**
     * Carries the pack list into the background task.
     */
    static class ImageListHolder {

        List<PackInfo> items;

        ImageListHolder(List<PackInfo> items) {
            this.items = items;
        }
    }

    private static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        ImageListHolder holder;

        BitmapLoadTask(ImageListHolder holder) {
            this.holder = holder;
        }

        /**
         * Runs on the worker thread. It picks the last pack and uses its alternate thumbnail when
         * an alternate URL is set, or the normal thumbnail otherwise, both at size 256. It returns
         * null for a null or empty list, and also when the load is interrupted or fails.
         */
        public Bitmap loadBitmap(Void... v) {
            // load the thumbnail of the last pack in the list
            if (holder.items == null || holder.items.isEmpty()) {
                return null;
            }

            Bitmap result = null;
            PackInfo data = holder.items.get(holder.items.size() - 1);
            ImgCacheHelper.cache(data.image);
            String url = TextUtils.isEmpty(data.image.getAltUrl()) ? data.image.getThumbUrl(256) : data.image.getAltThumbUrl(256);
            try {
                // DiskCacheStrategy.NONE keeps this bitmap out of Glide's disk cache.
                // submit().get() blocks the current thread until the bitmap is ready, so it must
                // not run on the main thread.
                result = ImageLoader.with(App.getInstance())
                        .asBitmap()
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .submit()
                        .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return loadBitmap(voids);
        }

    }
}
