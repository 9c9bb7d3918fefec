/*
 * Turns a saved coloring work into an mp4 under the public Downloads folder and registers it with
 * the media store. start first asks for storage write permission through Dexter. On a grant,
 * VideoDataLoader builds the generator input on an IO thread and returns it on the main thread,
 * and makeVideo runs VideoGenerator. The generator's listener posts each callback to the main
 * thread through a Handler. Subclasses observe each stage through the protected on* hooks, whose
 * base versions keep the loading flag and the call chain going, so overrides need to call super.
 * destroy ends the instance: it cancels the load and the generator, drops pending posts and makes
 * later steps return early.
 */
package com.minovex.business.color.video;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.common.log.LogUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.common.data.Result;
import com.minovex.permission.PermissionRationale;
import com.ober.ovideo.VideoGenerator;
import com.ober.ovideo.task.Input;
import com.ober.ovideo.task.ProgressListener;
import com.shuzizitianse.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public abstract class BaseVideoMaker implements VideoMaker {
    
    protected final String tag;
    protected final Activity activity;
    private Disposable disposable;
    private final View view;
    private boolean loading = false;
    /**
     * Volatile because it is read inside generator callbacks, which post to the main Handler and
     * so may arrive on another thread.
     */
    private volatile boolean destroyed = false;
    /**
     * This subclass reports each run's outcome to Analytics. The per-run ProgressListener set in
     * makeVideo is what drives the hooks.
     */
    private final VideoGenerator videoGenerator = new VideoGenerator() {
        @Override
        protected void onComplete(boolean cancelByUser) {
            super.onComplete(cancelByUser);
            if (cancelByUser) {
                Analytics.VideoGeneratingResult.generatingCancel();
            } else {
                Analytics.VideoGeneratingResult.generatingSuccess();
            }
        }
    
        @Override
        protected void onFailed(int code, String msg) {
            super.onFailed(code, msg);
            Analytics.VideoGeneratingResult.generatingFail();
        }
    };
    /**
     * Bound to the main looper, so every hook called from a generator callback runs on the main
     * thread.
     */
    private final Handler handler;
    
    public BaseVideoMaker(Activity activity, View view) {
        tag = getClass().getSimpleName();
        this.activity = activity;
        this.view = view;
        handler = new Handler(Looper.getMainLooper());
    }
    
    
    protected void onStart() {
        LogUtil.debug(tag, "onStartCalled");
    }
    
    /**
     * The base version starts the data load, so an override that skips super stops the video from
     * being made.
     */
    protected void onPermissionGranted(String workId, int type, Bitmap bitmap) {
        LogUtil.debug(tag, "onPermGranted");
        loadVideoData(workId, type, bitmap);
    }
    
    /**
     * loading stays true from here until a load error, a failed generation or completion clears
     * it; isLoading reports this flag.
     */
    protected void onLoadDataStart() {
        LogUtil.debug(tag, "onLoadDataStart");
        loading = true;
    }
    
    protected void onLoadDataError() {
        LogUtil.warn(tag, "onLoadDataErr");
        loading = false;
    }
    
    /**
     * Hands the input straight to makeVideo, so no video is produced unless an override calls
     * super.
     */
    protected void onLoadDataDone(String workId, Input input) {
        LogUtil.debug(tag, "onLoadDataDone");
        makeVideo(workId, input);
    }
    
    protected void onVideoMakeStart(boolean startSuccess) {
        LogUtil.debug(tag, "onVideoMakeStart");
    }
    
    protected void onVideoMakeFailed(int code, String msg) {
        LogUtil.warn(tag, "onVideoMakeFailed " + code + ":" + msg);
        loading = false;
    }
    
    protected void onVideoMakeProgress(int progress, int size) {
        LogUtil.debug(tag, "onVideoMakeProgress " + progress + "--" + size);
    }
    
    /**
     * loading is cleared for both an aborted and a finished run; only the log level differs.
     */
    protected void onVideoMakeComplete(boolean isAbort, String outPath) {
        loading = false;
        if (isAbort) {
            LogUtil.warn(tag, "onVideoMakeComplete ABORT=true");
        } else {
            LogUtil.info(tag, "onVideoMakeComplete ABORT=false out=" + outPath);
        }
    }
    
    @Override
    public boolean start(String workId, int type, Bitmap bitmap) {
        // Once destroyed, nothing starts and false is returned. Otherwise true comes back as soon
        // as the permission check is queued, before its outcome is known.
        if (destroyed) {
            return false;
        }
        LogUtil.info(tag, "start " + workId);
        onStart();
        // Only the grant listener continues the flow, forwarding workId, type and bitmap. The
        // snackbar text and settings button are what the user sees otherwise.
        PermissionRationale snackBar =
                PermissionRationale.PermissionSnackbarBuilder
                        .with(view, R.string.pbn_alert_storage_required_download)
                        .withOpenSettingsButton(R.string.pbn_common_btn_settings)
                        .withGrantedListener(result -> onStoragePermissionResult(workId, type, bitmap, result))
                        .withCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar transientBottomBar) {
                                LogUtil.debug("permission", " ========> ");
                            }
            
                            @Override
                            public void onDismissed(Snackbar transientBottomBar, int event) {
                                LogUtil.debug("permission", " ========> ");
                            }
                        }).build();
        
        // Checks WRITE_EXTERNAL_STORAGE for the activity and reports to the snackbar listener
        // built above.
        Dexter
                .withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(snackBar)
                .check();
        
        return true;
    }
    
    private void onStoragePermissionResult(String workId, int type, Bitmap bitmap, PermissionGrantedResponse result) {
        LogUtil.debug("permission", " STORAGE permission granted");
        onPermissionGranted(workId, type, bitmap);
    }
    
    private void loadVideoData(String workId, int type, Bitmap bitmap) {
        if (destroyed) {
            return;
        }
        // Cancels an earlier load still in flight, so only the latest request can reach the hooks.
        if (disposable != null) {
            disposable.dispose();
        }
        onLoadDataStart();
        
        
        Observable<Result<Input>> observable = null;
        // Type 1 builds input from stored files only, and type 2 also overlays the given bitmap.
        // Any other type throws straight away in the caller's thread.
        switch (type) {
            case 1:
                observable = VideoDataLoader.load(workId);
                break;
            
            case 2:
                observable = VideoDataLoader.load(workId, bitmap);
                break;
        
            default:
                throw new RuntimeException("not support type");
        }
        
        // The loader's file reads run on the IO scheduler, and its single result or error is
        // delivered on the main thread, where the hooks run.
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Input>>() {
            
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so a later loadVideoData call or destroy can cancel this load.
                        BaseVideoMaker.this.disposable = d;
                    }
            
                    @Override
                    public void onNext(Result<Input> result) {
                        handleResult(result);
                    }
            
                    @Override
                    public void onError(Throwable e) {
                        // Loader exceptions end here. After destroy they are only printed, and no
                        // hook runs.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        if (destroyed) {
                            return;
                        }
                        onLoadDataError();
                    }
            
                    @Override
                    public void onComplete() {
                
                    }
            
                    public void handleResult(Result<Input> result) {
                        if (destroyed) {
                            return;
                        }
                        // An empty result, meaning files or executed tasks were missing, counts as
                        // a load failure. Any other result's value goes to onLoadDataDone.
                        if (result == Result.EMPTY) {
                            onLoadDataError();
                        } else {
                            onLoadDataDone(workId, result.value);
                        }
                    }
                });
    }
    
    @Override
    public final boolean isLoading() {
        return loading;
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onPause() {
    
    }
    
    @Override
    public void onStop() {
    
    }
    
    @Override
    public void destroy() {
        LogUtil.debug(tag, "destroy");
        // Repeat calls only log, because the flag is never reset.
        if (destroyed) {
            return;
        }
        destroyed = true;
        loading = false;
        if (disposable != null) {
            disposable.dispose();
        }
        // The listener is cleared before cancelling. Its destroyed checks also drop any callback
        // that still arrives after this point.
        if (videoGenerator != null) {
            videoGenerator.clearListener();
            videoGenerator.cancel();
        }
        // Drops posted progress, failure and completion messages, so no hook runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }
    
    private void makeVideo(String workId, Input data) {
        // Stops any run already going before this run's listener and output file replace it.
        videoGenerator.cancel();
        // Output goes to Downloads/PaintByNumber/video, and the directories are created when
        // absent.
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File myVideoDir = new File(downloadsDir, "PaintByNumber");
        File outputDir = new File(myVideoDir, "video");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // The name is workId, an underscore and the current epoch seconds. Two runs for one work
        // within the same second therefore get the same name, and the later run replaces the file.
        File outputVideo = new File(outputDir, workId
                + "_"
                + System.currentTimeMillis() / 1000L
                + ".mp4");
        if (outputVideo.exists()) {
            outputVideo.delete();
        }
        
        videoGenerator.setListener(new ProgressListener() {
            @Override
            public void onFailed(final int code, final String msg) {
                // Each callback returns early once destroyed and otherwise posts its values to the
                // main thread.
                if (destroyed) {
                    return;
                }
                handler.post(() -> handleFailed(code, msg));
            }
            
            private void handleFailed(int code, String msg) {
                onVideoMakeFailed(code, msg);
            }
            
            @Override
            public void onProgress(final int progress, final int size) {
                if (destroyed) {
                    return;
                }
                handler.post(() -> handleProgress(progress, size));
            }
            
            private void handleProgress(int progress, int size) {
                onVideoMakeProgress(progress, size);
            }
            
            @Override
            public void onComplete(final boolean isAbort) {
                if (destroyed) {
                    return;
                }
                if (!isAbort) {
                    insertVideoToGallery(outputVideo);
                }
                handler.post(() -> handleComplete(isAbort, outputVideo));
            }
            
            private void handleComplete(boolean isAbort, File videoFile) {
                onVideoMakeComplete(isAbort, videoFile.getAbsolutePath());
            }
        });
        // The absolute path tells the generator exactly which file to write. Its start result is
        // passed on to onVideoMakeStart.
        boolean startSuccess = videoGenerator.start(outputVideo.getAbsolutePath(), data);
        onVideoMakeStart(startSuccess);
    }
    
    /**
     * Registers the file with MediaStore using fixed 512x512 metadata, matching the loader's frame
     * size, then asks the media scanner to scan it. Android 10 and later refuse the file path: there
     * the video is registered by name and folder and its bytes are written through the new Uri.
     * Returns false if the file is gone or the insert throws.
     */
    private static boolean insertVideoToGallery(File videoFile) {
        if (!videoFile.exists()) {
            return false;
        }
        Context context = App.getContext();
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.WIDTH, 512);
            values.put(MediaStore.Video.Media.HEIGHT, 512);
            values.put(MediaStore.Video.Media.RESOLUTION, "512x512");
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.ARTIST, "Paint by number");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            ContentResolver contentResolver = context.getContentResolver();
            // On Android 10 and later the media store gets its own copy under Movies, and the file
            // in Downloads stays as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = contentResolver.openOutputStream(uri)) {
                    Files.copy(videoFile.toPath(), out);
                }
                return true;
            }
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The scan request carries the content Uri returned by insert rather than a file Uri.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
            
        }
    }
}
