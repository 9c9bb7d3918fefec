/*
 * Runs the shared flow by which a main-screen page opens an image in ColorDrawActivity.
 * checkAndOpenImage asks PicScanDispatcher for the image's saved state. An image with progress, or
 * any image on the self page, goes to a ContinueDialog. Other images need storage permission on
 * Android M and later. Every route ends in openWithUnlockCheck, which checks the unlock state and
 * the ad state, then starts the draw screen either directly or, after a Glide bitmap preload, with
 * a shared-element transition. Lifecycle callbacks pause and resume the dialog, run any pending
 * action, and release the checkers, dialogs, handler callbacks and Glide target.
 */
package com.minovex.business.main;

import android.Manifest;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.abtest.AbTestManager;
import com.minovex.analytics.ColorCacheManager;
import com.minovex.analytics.ImageFileDeleter;
import com.minovex.analytics.ImageRecordWriter;
import com.minovex.analytics.PicScanAnalyzer;
import com.minovex.business.ads.AdManager;
import com.minovex.business.animation.FlashAnimator;
import com.minovex.business.color.BitmapCache;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ad.ColoringAdHelper;
import com.minovex.business.color.draw.dialog.BaseColorImageDialog;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.draw.progress.DrawProgressTracker;
import com.minovex.business.color.share.ImageShareManager;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.business.daily.v2.DailyFragment;
import com.minovex.business.daily.v2_a.DailyFragmentV2;
import com.minovex.business.pay.PurchaseService;
import com.minovex.business.self.SelfDataManager;
import com.minovex.business.self.SelfFragment;
import com.minovex.business.self.v2.SelfFragment2;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.unlock.UnlockChecker;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.library.base.MemoryUtils;
import com.minovex.permission.PermissionRationale;
import com.minovex.tracking.events.EventTracker;
import com.minovex.ui.dialog.UpgradeDialog;
import com.shuzizitianse.R;

import java.io.File;

public abstract class BaseMainFragment extends BaseFragment {
    private UnlockChecker unlockChecker;
    private PicScanDispatcher picScanDispatcher;

    private ProgressDialog progressDialog;
    private BaseColorImageDialog imageDialog;

    /**
     * Set by MainPagerAdapter.setPageIndex to the fragment's adapter position and compared in
     * isCurrentPage; it stays 0 for fragments the adapter does not index.
     */
    private int pageIndex = 0;

    protected Handler handler;
    /**
     * Run once on the next onResume and then dropped; also dropped whenever a draw screen is
     * started.
     */
    protected Runnable pendingAction;
    /**
     * The most recent Glide preload target, kept so onDestroy can cancel a load that is still
     * running.
     */
    private Target glideTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(getContext());

        // Created on the main thread in onCreate, so runnables posted from the Glide listener run
        // on the UI thread.
        handler = new Handler();

        unlockChecker = new UnlockChecker();
        picScanDispatcher = new PicScanDispatcher();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(imageDialog != null) {
            imageDialog.pauseReplay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(imageDialog != null) {
            imageDialog.resumeReplay();
        }
        // Runs after the dialog has resumed, so any deferred action sees the dialog already active
        // again.
        runPendingAction();
    }

    /**
     * Nulls the field after running, so each stored action runs at most once.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(unlockChecker != null) {
            unlockChecker.release();
        }
        if(picScanDispatcher != null) {
            picScanDispatcher.release();
        }
        if(imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // Passing null removes every queued runnable, so a thumbnail callback posted just before
        // destruction cannot start the draw screen afterwards.
        if(handler != null) handler.removeCallbacksAndMessages(null);
        if(glideTarget != null) {
            ImageLoader.with(App.getInstance()).clear(glideTarget);
        }
        setupViews();
    }

    protected abstract void setupViews();

    protected void checkAndOpenImage(final int position, final ImgEntity item, final ImageView view,
            final Object object, final String cateName) {
        // The analyzer gets the opened image's id once and is then destroyed, so only the first
        // open after it was created is reported.
        PicScanAnalyzer analyzer = MainActivity.getPicScanAnalyze(this);
        if(analyzer != null) {
            analyzer.onImageOpened(item.getId());
            MainActivity.destroyPicScanAnalyze(this);
        }
        picScanDispatcher.check(item.getId(), picScanResult -> onPicChecked(position, item, view, object, cateName, picScanResult));
    }

    private void onPicChecked(int position, ImgEntity item, ImageView view,
            Object object, String cateName, PicScanDispatcher.PicScanResult picScanResult) {
        handlePermissionAndOpen(position, item, view, object, cateName, picScanResult);
    }

    // 有存储权限或者申请成功情况下打开页面
    private void handlePermissionAndOpen(final int position, final ImgEntity item, final ImageView view,
                                            final Object object, final String cateName, PicScanDispatcher.PicScanResult picScanResult) {
        // Saved progress or the self page skips the permission step and shows the continue dialog.
        if(picScanResult.hasProgress || isSelfPage()) {
            showDrawDialog(position, item, view, object, cateName, picScanResult);
        } else  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionRationale listener = PermissionRationale.PermissionSnackbarBuilder
                    .with(getActivity().getWindow().getDecorView(), "需要存储和电话状态权限才能继续")
                    .withOpenSettingsButton(R.string.pbn_common_btn_settings)
                    .withGrantedListener(response -> onPermissionResponse(picScanResult, position, item, view, object, cateName, response))
                    .withCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar snackbar) {
                        }

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {

                        }

                    })
                    .build();
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(listener).check();
        } else {
            // Before M the permission is granted at install, so the page routes straight away:
            // scanned images open with mode 3 via openDrawDirect, others with mode 1.
            if(picScanResult.scanned) {
                openDrawDirect(position, item, view, object, cateName);
            } else {
                startDrawWithMode(position, item, view, object, 1, cateName);
            }
        }
    }


    /**
     * Uses the same routing as the pre-M branch, run only once Dexter reports the permission
     * granted.
     */
    private void onPermissionResponse(PicScanDispatcher.PicScanResult picScanResult, int position, ImgEntity item, ImageView view,
            Object object, String cateName, PermissionGrantedResponse response) {
        if(picScanResult.scanned) {
            openDrawDirect(position, item, view, object, cateName);
        } else {
            startDrawWithMode(position, item, view, object, 1, cateName);
        }
    }

    /**
     * position is not used here; item, view, image source, mode and category go on to
     * openWithUnlockCheck.
     */
    protected void startDrawWithMode(int position, ImgEntity item, ImageView view, Object object, int startTag, String cateName) {
        openWithUnlockCheck(item, view, object, startTag, cateName);
    }

    protected int getThumbSize() {
        return getResources().getDimensionPixelSize(R.dimen.s100);
    }

    /**
     * Opens the draw screen for an unlocked image and shows the upgrade dialog for a locked one.
     * object is the image source for the thumbnail preload: a File, a Uri, or another Glide model.
     * startTag is forwarded as the draw mode.
     */
    @SuppressLint("CheckResult")
    protected void openWithUnlockCheck(final ImgEntity item, final ImageView view,
                             final Object object,
                             final int startTag, final String cateName) {
        // A null source logs an error and nothing opens, even when the image is unlocked.
        if(object == null) {
            LogUtil.e(getClass().getSimpleName(), "some thing err");
            return;
        }
        unlockChecker.check(item.getId(), new UnlockChecker.Callback() {
            @Override
            public void onResult(boolean unlocked) {
                if(!unlocked) {
                    UpgradeDialog.create(getActivity()).show(getActivity());
                    return;
                }
                // An ad start needs all three: not VIP, ColoringAdHelper allowing an ad, and the
                // AdManager for that key reporting ready. Such a start never uses the transition.
                boolean needShowAd = !PurchaseService.isVipStatic() && ColoringAdHelper.shouldShowAd() && new AdManager("inter01").isReady(true);
                if(needShowAd) {
                    startColorDrawForResult(item, startTag, cateName, true);
                    return;
                }
                // Shared-element transitions are used only on API 21 to 27 and only when the view
                // has a transition name; otherwise the plain start is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ||
                        ViewCompat.getTransitionName(view) == null) {
                    startColorDrawForResult(item, startTag, cateName, false);
                    return;
                }
                // 文件不存在时改用缩略图地址
                Object glideModel = object;
                // A saved File that is gone falls back to a thumbnail URL of getThumbSize pixels:
                // the alternate one when getAltUrl is non-empty, else the regular one.
                if(glideModel instanceof File && !((File) glideModel).exists()) {
                    glideModel = TextUtils.isEmpty(item.getAltUrl()) ?
                            item.getThumbUrl(getThumbSize()) : item.getAltThumbUrl(getThumbSize());
                }
                GlideRequestBuilder builder = ImageLoader.with(App.getInstance()).asBitmap().load(glideModel);
                // Local files bypass both Glide caches so a changed file is reread; non-Uri models
                // such as URL strings load only from cache, so the preload never waits on the
                // network.
                if(glideModel instanceof File) {
                    builder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                } else if (!(glideModel instanceof Uri)) {
                    builder.onlyRetrieveFromCache(true);
                }
                // Cancelling the previous listener means a slow earlier preload can no longer
                // start its draw screen once a newer tap has begun.
                if(thumbListener != null) thumbListener.cancel();
                thumbListener = new ThumbLoadListener(item, view, startTag, cateName);
                // preload fetches the bitmap without showing it; the listener decides which draw
                // start follows.
                glideTarget = builder.listener(thumbListener).preload();
            }
        });
    }

    private ThumbLoadListener thumbListener;

    /**
     * Bridges a Glide preload to a draw start: a loaded bitmap leads to the transition start, a
     * failure to the plain start. Only the first callback that is not cancelled acts.
     */
    private class ThumbLoadListener implements RequestListener<Bitmap> {
        final ImgEntity entity;
        final ImageView view;
        final int startTag;
        final String cateName;

        /**
         * Set by cancel, either from outside when a newer preload replaces this one or from inside
         * after the first callback.
         */
        boolean cancelled;

        ThumbLoadListener(ImgEntity entity, ImageView view, int startTag, String cateName) {
            this.entity = entity;
            this.view = view;
            this.startTag = startTag;
            this.cateName = cateName;
        }

        synchronized void cancel() {
            cancelled = true;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            // Returning false lets Glide also deliver the failure to the target; the plain start
            // is still posted to the handler.
            if(getActivity() == null || cancelled) return false;
            cancel();
            handler.post(this::openDrawAfterLoad);
            return false;
        }

        private void openDrawAfterLoad() {
            startColorDrawForResult(entity, startTag, cateName, false);
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                         DataSource dataSource, boolean isFirstResource) {
            // Returning true stops Glide from handing the bitmap to the preload target; here it
            // goes to BitmapCache instead.
            if(getActivity() == null || cancelled) return true;
            cancel();
            LogUtil.d("[memory] onResourceReady " + MemoryUtils.getMemoryInfo());
            handler.post(() -> onBitmapReady(resource));
            return true;
        }

        private void onBitmapReady(Bitmap resource) {
            // The bitmap is stored in the BitmapCache singleton before the transition intent is
            // started.
            BitmapCache.getInstance().setBitmap(resource);
            startColorDrawWithTransition(entity, view, startTag, cateName);
        }
    }

    /**
     * Request code 13 matches the transition path, so both starts return through the same activity
     * result.
     */
    protected void startColorDrawForResult(ImgEntity entity, int mode, String cateName, boolean hasAd) {
        clearPendingAction(entity);
        ColorDrawActivity.startForResult(getActivity(), entity.getId(), mode, cateName,
                13, hasAd);
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void startColorDrawWithTransition(ImgEntity item, final ImageView view,
                                      int startTag, String cateName) {
        Intent intent = new Intent(getActivity(), ColorDrawActivity.class);
        intent.putExtra(ColorDrawActivity.EXTRA_ID, item.getId());
        intent.putExtra(ColorDrawActivity.EXTRA_TRANSITION_NAME, ViewCompat.getTransitionName(view));
        intent.putExtra(ColorDrawActivity.EXTRA_START_TAG, startTag);
        intent.putExtra(ColorDrawActivity.EXTRA_CATE_NAME, cateName);

        // The transition name in the options equals the EXTRA_TRANSITION_NAME extra, so both sides
        // refer to the same shared element.
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(getActivity(), view, ViewCompat.getTransitionName(view));
        clearPendingAction(item);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The pending action is already cleared at this point, even if the activity is gone and
        // nothing starts.
        if(appCompatActivity == null) return;
        appCompatActivity.startActivityForResult(intent, 13,
                options.toBundle());
    }

    /**
     * item is ignored; any pending action is dropped.
     */
    protected void clearPendingAction(ImgEntity item) {
        pendingAction = null;
    }

    protected boolean isSelfPage() {
        // Uses exact class equality, so subclasses of these two fragments are not treated as the
        // self page.
        return (getClass() == SelfFragment.class || getClass() == SelfFragment2.class);
    }


    //true是A组
    public static boolean isAbTestGroupA(){
        // Case-insensitive match against "a"; a null dailyGroup counts as group B because
        // equalsIgnoreCase(null) is false.
        return "a".equalsIgnoreCase(AbTestManager.getInstance().getConfig(App.getInstance()).dailyGroup);
    }

    protected boolean isDailyV2() {
        // Group A expects DailyFragmentV2 and group B expects DailyFragment, matching the classes
        // MainPagerAdapter creates for each group.
        Class targetClass = isAbTestGroupA() ? DailyFragmentV2.class : DailyFragment.class;
        return getClass() == targetClass;
    }


    protected void showDrawDialog(final int position, final ImgEntity item, final ImageView view,
                                  final Object object, String cateName, PicScanDispatcher.PicScanResult picScanResult) {
        // A negative position or a detached fragment shows no dialog.
        if(position < 0 || getActivity() == null) return;
        final String imageId = item.getId();
        // At most one dialog exists; an earlier one is dismissed and replaced.
        if(imageDialog != null && imageDialog.isShowing()) imageDialog.dismiss();
        imageDialog = null;
        // The dialog type depends on whether the image is finished, the self page and the daily
        // variant.
        int type = ContinueDialog.getTypeCode(picScanResult.finished, isSelfPage(), isDailyV2());
        DrawProgressTracker tracker = new DrawProgressTracker(getActivity());
        // The anonymous ImageShareManager routes dialog actions back into this fragment: continue
        // opens with mode 3, restart wipes the work and reopens with mode 2, and share and save
        // are tracked with the fragment's view.
        imageDialog = new ContinueDialog(getActivity(), imageId, item.getType(), getCategoryName(imageId), new ImageShareManager(getActivity()){
            @Override
            public void startColorDraw(String imgId, String cateName) {
                openDrawDirect(position, item, view, object, cateName);
            }

            @Override
            public void restartColorDraw(String imgId, String cateName) {
                BaseMainFragment.this.deleteWork(position, item, view, object, cateName);
            }

            @Override
            public void deleteWork(String imgId) {
                // The onDrawPrepared hook runs before the superclass deletes the work; the
                // self-data update and reset event follow it.
                onDrawPrepared(imgId);
                super.deleteWork(imgId);
                recordSelfWork(imgId);
                EventTracker.getInstance().onImageReset(imgId);
            }

            @Override
            public void shareImage(Activity activity, String imgId) {
                tracker.trackShare(BaseMainFragment.this.getView(), imageId);
                // The onDrawShown hook fires after a share is tracked; it does nothing unless a
                // subclass overrides it.
                onDrawShown(imgId);
            }

            @Override
            public void saveImage(String imgId) {
                tracker.trackSave(BaseMainFragment.this.getView(), imageId);
            }
        }, type, item.getThumbUrl(getThumbSize()));
        imageDialog.show();
    }

    protected void recordSelfWork(String imageId) {
        SelfDataManager.getInstance().update(imageId);
    }

    protected void onDrawShown(String imageId) {}

    protected void openDrawDirect(final int position, final ImgEntity item, final ImageView view,
                                  final Object object, String cateName) {
        openWithUnlockCheck(item, view, object, 3, cateName);
    }

    protected void onDrawPrepared(String imageId) {

    }

    /**
     * Removes every stored trace of the image in order: files, color cache, record, self data and
     * data files. It then tells the page to refresh the position, marks the record state as 3,
     * logs a reset and reopens the image with mode 2.
     */
    protected void deleteWork(final int position, final ImgEntity item, final ImageView view,
                              final Object object, String cateName) {
        final String imageId = item.getId();
        ImageFileDeleter.delete(getContext(), imageId);
        ColorCacheManager.getInstance().remove(imageId);
        new ImageRecordWriter(imageId).delete();
        SelfDataManager.getInstance().update(imageId);
        ColorStorage.deleteDataFiles(imageId);
        onPageSelected(position);
        ColorRecordRepository.updateState(App.getInstance(), imageId, 3);

        EventTracker.getInstance().onImageReset(imageId);
        openWithUnlockCheck(item, view, object, 2, cateName);
    }

    protected void onPageSelected(int position) {
    }

    /**
     * Returns null unless a subclass knows the category; the continue dialog receives this value.
     */
    protected String getCategoryName(String imageId) {
        return null;
    }

    /**
     * Plays FlashAnimator's animators for the layout one after another, then clears the animator's
     * message; the ImageView is not used.
     */
    public void playTransition(ImageView v, FrameLayout layout) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(FlashAnimator.createAnimators(layout.getContext(), layout, 500L));
        set.start();
        FlashAnimator.getInstance().setMessage("");
    }

    protected void setPageIndex(int index) {
        pageIndex = index;
    }

    public boolean isCurrentPage() {
        // Assumes the host is MainActivity; the page is current when its adapter index equals the
        // activity's current page.
        return ((MainActivity)getActivity()).getCurrentPage() == pageIndex;
    }
}
