/*
 * Base dialog that previews a coloring image and, when saved coloring steps exist, replays them on
 * a fill view that does not take touch. loadData reads the steps on a new thread. A null or empty
 * list inflates a plain image into the stub; otherwise the stub gets a fill view,
 * ColorDrawInitTask prepares its bitmaps, and 1.5 seconds after the view is ready a
 * ReplayScheduler plays the steps. The destroyed flag, set in dismiss, is checked at each
 * asynchronous return so late callbacks do nothing. setStub must come before loadData.
 */
package com.minovex.business.color.draw.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.common.log.LogUtil;
import com.minovex.ImageLoader;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.draw.replay.ReplayScheduler;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.view.gestures.ZoomImageView;
import com.minovex.library.base.ToastUtil;
import com.minovex.ui.dialog.BaseDialog;
import com.shuzizitianse.R;

import java.io.File;
import java.util.List;

public abstract class BaseColorImageDialog extends BaseDialog implements ColorDrawInitTask.ColorDrawCallback {
    protected final Activity activity;
    protected final String id;
    protected final int type;
    protected final Handler handler;
    protected final String imagePath;
    private ViewStub stub;
    private FillColorImageView fillView;
    private ImageView imageView;
    private List<ColorEntry> pendingSteps;
    private ReplayScheduler replayer;
    /**
     * Set once in dismiss and never cleared, so a dismissed dialog cannot be shown again and every
     * pending callback returns early.
     */
    private volatile boolean destroyed = false;
    /**
     * True between onReplayStart and onReplayDone; pauseReplay and resumeReplay do nothing outside
     * that window.
     */
    private volatile boolean replaying = false;
    private ColorDrawInitTask loader;

    public BaseColorImageDialog(Activity activity, String id, int type, String imagePath) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.id = id;
        // Created on the constructing thread, so list results and the delayed replay start run on
        // that thread's looper; dismiss clears all its pending messages.
        this.handler = new Handler();
        this.activity = activity;
        this.imagePath = imagePath;
        this.type = type;
    }

    protected void setStub(ViewStub stub) {
        this.stub = stub;
    }

    protected void loadData() {
        // The lambda passes the list to onDataLoaded on the handler's thread; ListLoadTask catches
        // and prints anything it throws.
        ListLoadTask task = new ListLoadTask(id, handler, data -> onDataLoaded(data));
        Thread thread = new Thread(task);
        thread.start();
    }

    private void onDataLoaded(List<ColorEntry> data) throws Exception {
        if (destroyed) {
            return;
        }
        // Null or empty means there is nothing to replay, so a static thumbnail is shown instead
        // of a fill view.
        if (data == null || data.isEmpty()) {
            showBitmapPreview();
        } else {
            // Held until startReplay hands it to the scheduler and then clears it.
            pendingSteps = data;
            showFillView();
        }
    }

    public void pauseReplay() {
        if (destroyed) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (!replaying) {
            return;
        }
        // Null until the first startReplay, which runs only after the fill view is ready.
        if (replayer != null) {
            replayer.pause();
        }
    }

    public void resumeReplay() {
        if (destroyed) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        if (!replaying) {
            return;
        }
        if (replayer != null) {
            replayer.play();
        }
    }

    private void showBitmapPreview() {
        stub.setLayoutResource(R.layout.layout_dialog_iv);
        imageView = stub.inflate().findViewById(R.id.imageView);
        // A ViewStub inflates only once, so the reference is dropped here and setStub must supply
        // a new one before any further inflate.
        stub = null;

        // Prefers the local thumbnail, with memory and disk caching off so a changed file is read
        // again, and otherwise falls back to imagePath with a grey placeholder; with neither,
        // nothing loads and onImageLoaded is not called.
        File file = ColorFiles.thumbFile(id);
        if (file.exists()) {
            ImageLoader.with(getContext())
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            // Called right after the load starts, not when the image arrives.
            onImageLoaded();
        } else {
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.with(getContext())
                        .load(imagePath)
                        .placeholder(new ColorDrawable(Color.GRAY))
                        .into(new ImageViewTarget<Drawable>(imageView) {

                            @Override
                            protected void setResource(Drawable resource) {
                                showDrawable(resource);
                            }

                            protected void showDrawable(Drawable resource) {
                                imageView.setImageDrawable(resource);
                                // In this branch the hook waits until the remote drawable is
                                // actually set.
                                onImageLoaded();
                            }
                        });
            }
        }
    }

    private void showFillView() {
        stub.setLayoutResource(R.layout.layout_dialog_fiv);
        fillView = stub.inflate().findViewById(R.id.fillColorImageView);
        // Touch is off because this view only plays back recorded steps.
        fillView.setEnableTouch(false);
        stub = null;
        startDrawInit();
    }

    private void startDrawInit() {
        // The task holds this dialog weakly and calls back through ColorDrawCallback, reading
        // fillView via getFIV.
        loader = new ColorDrawInitTask(this, id, type);
        // Runs on the shared thread pool so it does not queue behind other AsyncTasks on the
        // default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startReplay() {
        if (destroyed) {
            return;
        }
        // Stops any earlier scheduler so two replays do not draw on the same view at once.
        if (replayer != null) {
            replayer.stop();
        }
        // The finish runnable skips work once dismissed and otherwise posts to handler, so
        // onReplayDone runs on the handler's thread.
        replayer = new ReplayScheduler(pendingSteps, fillView, new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                handler.post(this::finishReplay);
            }

            private void finishReplay() {
                onReplayDone();
            }
        });
        // The scheduler now owns the steps.
        pendingSteps = null;
        replayer.play();
        onReplayStart();
    }

    private void releaseReplay() {
        if (replayer != null) {
            replayer.stop();
        }
        if (fillView != null) {
            fillView.releaseMachine();
        }
    }

    protected void onReplayStart() {
        replaying = true;
        LogUtil.d("ImageReplayDialog", "onReplayStart");
    }

    protected void onReplayDone() {
        replaying = false;
        LogUtil.d("ImageReplayDialog", "onReplayDone");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes every pending message, including the delayed replay start and any queued list
        // result, before marking the dialog destroyed.
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        // Stops the scheduler and releases the fill view's machine; the null checks cover a
        // dismiss before the fill view was ever created.
        releaseReplay();
    }

    @Override
    public void show() {
        if (destroyed) {
            return;
        }
        super.show();
        // Layout changes run only after super.show and are skipped when the dialog has no window.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    @Override
    public boolean checkStateEnable() {
        // ColorDrawInitTask asks this before it touches the fill view and again before it delivers
        // its result.
        if (destroyed) {
            return false;
        }
        if (activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }
        return true;
    }

    @Override
    public FillColorImageView getFIV() {
        return fillView;
    }

    @Override
    public void handleColorImageInitError() {
        ToastUtil.show(R.string.pbn_err_msg_img_load_err);
    }

    @Override
    public void handleColorImageInitComplete(ColorImageBase data, Bitmap paintBitmap) {
        // When the view reports ready, onImageLoaded runs unless the dialog was dismissed, and
        // replay is scheduled for 1500 ms later.
        fillView.setOnImageEventListener(new ZoomImageView.OnImageEventListener() {

            @Override
            public void onReady() {
                if (!destroyed) {
                    onImageLoaded();
                }
                handler.postDelayed(this::replayAfterDelay, 1500);
            }

            private void replayAfterDelay() {
                // Checked again because dismissal can happen during the delay.
                if (destroyed) {
                    return;
                }
                startReplay();
            }
        });
        fillView.setColorSource(data);
    }

    /**
     * Hook for subclasses, called when the preview or fill view has an image to show; empty here.
     */
    protected void onImageLoaded() {

    }

}
