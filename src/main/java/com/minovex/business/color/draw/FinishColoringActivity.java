/*
 * Runs the screen shown after a picture is finished: a staged celebration, then a replay of the
 * coloring steps with download, share, continue and video-share buttons. Entry goes through the
 * shared-element path (prepareV21, which has a watchdog) or straight to onPageTransitionDone. From
 * there each stage schedules the next on mHandler with fixed delays: flash, sky, paint board,
 * rainbow, title and buttons. Every delayed stage calls checkStateEnable first, so pressing back
 * (isGotoExit) or finishing ends the chain. Once the picture loads through ColorDrawInitTask,
 * replay data is loaded on a thread and played by a ReplayScheduler driven by progress callbacks
 * on the FillColorImageView.
 */
package com.minovex.business.color.draw;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.StatsReporter;
import com.minovex.analytics.tracker.DownloadTracker;
import com.minovex.analytics.tracker.ShareTracker;
import com.minovex.business.ads.AdManager;
import com.minovex.business.animation.FlashAnimator;
import com.minovex.business.color.BitmapCache;
import com.minovex.business.color.draw.ad.ExitColoringAd;
import com.minovex.business.color.draw.config.ColorTypeConfig;
import com.minovex.business.color.draw.confetti.ConfettiController;
import com.minovex.business.color.draw.confetti.ConfettiManager;
import com.minovex.business.color.draw.progress.DrawProgressTracker;
import com.minovex.business.color.draw.replay.ReplayScheduler;
import com.minovex.business.color.draw.dialog.ColorDrawInitTask;
import com.minovex.business.color.draw.dialog.ListLoadTask;
import com.minovex.business.color.feedback.FeedbackPlayer;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.video.VideoMaker;
import com.minovex.business.douyin.DouyinShareController;
import com.minovex.business.facebook.FacebookFollow;
import com.minovex.business.pay.PurchaseService;
import com.minovex.business.rateus.RateUsManager;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.model.area.operation.ReplayStep;
import com.minovex.color.fill.view.gestures.ZoomImageView;
import com.minovex.common.anim.SharedElementHelper;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.utils.DeviceUtils;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.library.base.ToastUtil;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.shuzizitianse.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

/**
 * Description:finish ui,include share and download,enable some animation
 */
public class FinishColoringActivity extends BaseActivity implements ColorDrawInitTask.ColorDrawCallback {

    /**
     * Stage values kept in mCurrentStep. setupFinishTransition compares against SHOW_PAINT_BOARD
     * to decide whether thumbImageView or imageView carries the picture back to the calling
     * screen.
     */
    private static final int SHOW_COMPLETE_IMAGE = 1;//展示最后完成状态的图片
    private static final int SHOW_SKY = 2;//展示天空背景
    private static final int SHOW_PAINT_BOARD = 3;//showed迷你画板
    public final static String KEY_INTENT_PREVIOUS_TRANSITION = "pre_tranistion";//过渡动画的报名
    public final static String KEY_INTENT_TRANSITION = "transition";//过渡动画的报名
    public final static String KEY_INTENT_ID = "id";//thumb name id
    public final static String KEY_INTENT_CATE_NAME = "cate_name";//category name
    public final static String KEY_INTENT_START_TAG = "start_tag";//start tag
    public static final String KEY_INTENT_COLOR_TYPE = "color_type";

    /**
     * Sized to a centered square in animToInitPosition, then removed from rootLayout once the
     * flash animation ends.
     */
    private ImageView ivLight;//alpha flash
    private FrameLayout fivContainer;
    /**
     * Moved onto fivContainer by SharedElementHelper in animShowImage, then removed and nulled in
     * showRainbow.
     */
    private View placeView;//set sharedElementView

    private FrameLayout rootLayout;

    /**
     * Shows the preview during entry and is removed and set to null in animShowSky. Later code
     * must null-check it, as setupFinishTransition does.
     */
    private ImageView imageView;//transition imageView
    private FillColorImageView fillColorImageView;
    private ImageView thumbImageView;

    private String id, cateName;
    private int startTag;
    private int colorType;
    private String mPreviousTransitionName;
    private String mTransitionName;
    private Handler mHandler;
    /**
     * thumb is the BitmapCache bitmap as read in onCreate; the file fallback in
     * prepareV19/prepareV21 feeds only imageView. mColoredBmp comes from
     * handleColorImageInitComplete and is handed to mVideoMaker when colorType is 2.
     */
    private Bitmap thumb, mColoredBmp;
    private ListLoadTask mReplayImgTask;//exe replay task
    private ReplayScheduler mReplayScheduler;//schedule replay drawing steps
    private FeedbackPlayer mFeedbackPlayer;
    private List<ColorEntry> mReplayData;
    /**
     * Id returned by playFireworksSound, kept so onDestroy can stop that sound.
     */
    private int soundPlaying = 0;
    private FrameLayout particleLayout;
    private ConfettiController confettiManager;
    private ShimmerFrameLayout shimmerViewContainer;
    /**
     * Created in showRainbow, before the bottom buttons that use it can appear.
     */
    private DrawProgressTracker progressTracker;
    private ImageView ivReplay;//replay view can not visible in common steps,use {@link #showReplayBtn}
    private FacebookFollow facebookFollow;
    private boolean isReplaying;//是否正在执行replay
    /**
     * Holds one of the SHOW_* values; it advances only forward during the entry sequence.
     */
    private int mCurrentStep;//记录动画的执行步骤
    /**
     * Set by the transition listener. The 800 ms watchdog in prepareV21 reads it to decide whether
     * the transition still needs replacing.
     */
    private boolean isTransitionStarted;
    private ColorDrawInitTask replayInitTask;
    private VideoMaker mVideoMaker;
    /**
     * Becomes true once loadExeTasks has delivered replay data. Until then, onTiktokClicked for
     * colorType 2 queues its start in mPendingAfterReplayInited.
     */
    private boolean mReplayInited;
    private Runnable mPendingAfterReplayInited;
    /**
     * Set at the start of onBackPressed. From then on checkStateEnable returns false even while
     * the activity waits on an exit ad.
     */
    private boolean isGotoExit;//check if is real leaving
    /**
     * When true, onBackPressed skips the exit ad, because the follow dialog was just shown from
     * done().
     */
    private boolean isFollowDialogShown;
    /**
     * Returned to the caller on exit. done() changes it to 12 before leaving.
     */
    private int exitResult = Activity.RESULT_OK;

    /**
     * Only the id is required: a null intent or an empty id returns false. Missing start tag or
     * color type fall back to -1, and missing transition names stay null.
     */
    private boolean parseIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        mPreviousTransitionName = intent.getStringExtra(KEY_INTENT_PREVIOUS_TRANSITION);
        mTransitionName = intent.getStringExtra(KEY_INTENT_TRANSITION);
        id = intent.getStringExtra(KEY_INTENT_ID);
        cateName = intent.getStringExtra(KEY_INTENT_CATE_NAME);
        startTag = intent.getIntExtra(KEY_INTENT_START_TAG, -1);
        colorType = intent.getIntExtra(KEY_INTENT_COLOR_TYPE, -1);
        return !TextUtils.isEmpty(id);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an id nothing on this screen can load, so it returns RESULT_CANCELED and closes
        // before setContentView.
        if (!parseIntentData()) {
            setResult(Activity.RESULT_CANCELED);
            ToastUtil.show(R.string.pbn_err_app_already_closed);
            finish();
            return;
        }
        setContentView(R.layout.activity_finish_color);
        rootLayout = findViewById(R.id.rootLayout);
        ivLight = findViewById(R.id.imgv_light);
        mHandler = new Handler();
        thumb = BitmapCache.getInstance().getBitmap();
        fillColorImageView = findViewById(R.id.fillColorImageView);
        // The view is display-only here. Touch is off and panning and scale are pinned, so only
        // the replay changes what it shows.
        fillColorImageView.setPanLimit(1);
        fillColorImageView.setEnableTouch(false);
        fillColorImageView.setMinimumScaleType(1);
        imageView = findViewById(R.id.imageView);
        mFeedbackPlayer = new FeedbackPlayer().setup(this);
        particleLayout = findViewById(R.id.flParticle);
        // The shared-element path needs API 21 and a transition name from the caller. Otherwise
        // the preview is set up with no transition and the sequence starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !TextUtils.isEmpty(mTransitionName)) {
            prepareV21();
        } else {
            prepareV19();
        }
        StatsReporter.reportFinish(id);

    }

    @Override protected void onResume() {
        super.onResume();
        // After back is pressed or during finishing, lifecycle resumes leave the replay, confetti,
        // shimmer and video maker alone.
        if (!checkStateEnable()) {
            return;
        }
        // Replay resumes only if it was running. A finished replay is restarted only by the replay
        // button or a video share.
        if (isReplaying && mReplayScheduler != null) {
            mReplayScheduler.play();
        }
        if (confettiManager != null) {
            confettiManager.start();
        }
        if (shimmerViewContainer != null) {
            shimmerViewContainer.startShimmer();
        }
        if (mVideoMaker != null) {
            mVideoMaker.onResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();
        if (!checkStateEnable()) {
            return;
        }
        // Pauses rather than stops the scheduler, so onResume can continue the same replay.
        if (isReplaying) {
            if (mReplayScheduler != null) {
                mReplayScheduler.pause();
            }
        }
        if (confettiManager != null) {
            confettiManager.stop();
        }
        if (shimmerViewContainer != null) {
            shimmerViewContainer.stopShimmer();
        }
        if (mVideoMaker != null) {
            mVideoMaker.onStop();
        }
    }

    /**
     * Cancels both loading tasks and stops the scheduler so no callback touches released views.
     * Removing every mHandler callback drops any stage still waiting in the delayed chain.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (confettiManager != null) {
            confettiManager.stop();
            confettiManager = null;
        }
        AdManager.release("inter01");
        if (mReplayImgTask != null) {
            mReplayImgTask.cancel();
        }
        if (replayInitTask != null) {
            replayInitTask.cancel(true);
        }
        if (mReplayScheduler != null) {
            mReplayScheduler.stop();
        }
        if (facebookFollow != null) {
            facebookFollow.dismissDialog();
            facebookFollow = null;
        }
        if (mFeedbackPlayer != null) {
            mFeedbackPlayer.stopSound(soundPlaying);
        }
        if (mVideoMaker != null) {
            mVideoMaker.destroy();
        }
        if (fillColorImageView != null) {
            fillColorImageView.releaseMachine();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // The shared cache is cleared here, so a later screen does not get this activity's bitmap.
        BitmapCache.getInstance().clearBitmap();
        mColoredBmp = null;
    }

    private void prepareV19() {
        // Uses the cached preview if it is usable; otherwise the thumbnail file for this id is
        // decoded from disk.
        Bitmap imgPreview = BitmapCache.getInstance().getBitmap();
        if ((imgPreview == null || imgPreview.isRecycled())) {
            File thumbFile = ColorFiles.thumbFile(id);
            imgPreview = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        }
        imageView.setImageBitmap(imgPreview);
        onPageTransitionDone(false);
    }


    @Override public void onBackPressed() {
        // Set first, so every pending delayed stage and replay callback stops through
        // checkStateEnable.
        isGotoExit = true;
        if (mVideoMaker != null) {
            mVideoMaker.destroy();
        }
        boolean shown = false;
        // The exit ad is tried only for non-VIP users and only when the follow dialog was not
        // shown. If it is shown, setting the result, finishing and updating the record all move
        // into the ad's callback.
        if (!isFollowDialogShown && !PurchaseService.isVipStatic()) {
            // 不弹出Rate us时,点击返回才弹广告
            shown = new ExitColoringAd(this).showExitAdAndRecord(() -> {
                setResult(exitResult);
                finish();
                ColorRecordRepository.updateState(this, id, 2);
            });
        }
        Analytics.ColoringPageScreen.clickBack(shown);
        if (shown) {
            return;
        }
        // Must run before super.onBackPressed so the return transition is configured when the
        // activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupFinishTransition();
        }
        setResult(exitResult);
        super.onBackPressed();
        // The record for this id is set to state 2 on both exit paths, here and in the exit-ad
        // callback.
        ColorRecordRepository.updateState(this, id, 2);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) private void setupFinishTransition() {
        // Without a previous transition name there is no shared view to return to, so the exit
        // animation is turned off completely.
        if (TextUtils.isEmpty(mPreviousTransitionName)) {
            overridePendingTransition(0, 0);
            return;
        }
        TransitionSet set = new TransitionSet();
        Transition in = new ChangeBounds();
        ChangeImageTransform imageTransform = new ChangeImageTransform();
        set.addTransition(in);
        set.addTransition(imageTransform);
        set.excludeTarget(android.R.id.statusBarBackground, true);
        set.excludeTarget(android.R.id.navigationBarBackground, true);
        set.setDuration(400);
        getWindow().setSharedElementEnterTransition(set);

        //需要做一次状态判断
        if (mCurrentStep == SHOW_PAINT_BOARD) {
            fillColorImageView.setVisibility(View.GONE);
            if (ivReplay != null) {
                ivReplay.setVisibility(View.GONE);
            }
            thumbImageView.setTransitionName(mPreviousTransitionName);
            thumbImageView.setImageBitmap(thumb);
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            thumbImageView.setVisibility(View.VISIBLE);
        } else {
            // Before the paint board, imageView still exists and carries the thumb back under the
            // previous transition name.
            if (imageView != null) {
                imageView.setTransitionName(mPreviousTransitionName);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(thumb);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareV21() {
        // Same preview lookup as prepareV19: cache first, thumbnail file as fallback.
        Bitmap imgPreview = BitmapCache.getInstance().getBitmap();
        if (imgPreview == null || imgPreview.isRecycled()) {
            File thumbFile = ColorFiles.thumbFile(id);
            imgPreview = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        }
        imageView.setImageBitmap(imgPreview);
        // The set holds no transitions of its own, only the two bar exclusions and a 200 ms
        // duration.
        TransitionSet set = new TransitionSet();
        set.excludeTarget(android.R.id.statusBarBackground, true);
        set.excludeTarget(android.R.id.navigationBarBackground, true);
        set.setDuration(200);
        getWindow().setSharedElementEnterTransition(set);

        // Gives imageView the name the caller used, so the window matches it as the shared
        // element.
        imageView.setTransitionName(mTransitionName);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.VISIBLE);
        //需要做watch dog,如果set没有被回调,就需要手动触发
        Transition.TransitionListener transitionListener = new Transition.TransitionListener() {

            @Override public void onTransitionStart(Transition transition) {
                isTransitionStarted = true;
                LogUtil.log("ImageView", imageView.getWidth(), imageView.getHeight(), imageView.getTop());
            }

            @Override public void onTransitionEnd(Transition transition) {
                // Removed first, so a later end event from the same set cannot start the sequence
                // twice.
                set.removeListener(this);
                // Runs for a transition that started, even when it ends after the 800 ms watchdog.
                // It is skipped once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    onPageTransitionDone(true);
                }
            }

            @Override public void onTransitionCancel(Transition transition) {

            }

            @Override public void onTransitionPause(Transition transition) {

            }

            @Override public void onTransitionResume(Transition transition) {

            }
        };
        set.addListener(transitionListener);
        // Watchdog for the shared-element enter transition. If it has not started within 800 ms,
        // the cached bitmap is dropped and the page continues without the transition. The listener
        // is then removed, so a transition that starts later cannot also call onPageTransitionDone;
        // a transition already started keeps it and ends the step itself.
        mHandler.postDelayed(() -> {
            if (!isTransitionStarted) {
                set.removeListener(transitionListener);
                //防止destroy后调用
                if (!checkStateEnable()) {
                    return;
                }
                // Without a transition, the cached bitmap is cleared at this point, before the
                // sequence continues.
                BitmapCache.getInstance().clearBitmap();
                onPageTransitionDone(false);
            }
        }, 800);
    }


    /**
     * showTransition is not read here. Both callers continue into the same sequence, starting with
     * the 480 ms resize delay.
     */
    protected void onPageTransitionDone(boolean showTransition) {
        mCurrentStep = SHOW_COMPLETE_IMAGE;

        animToInitPosition();
    }

    //resize image to a square shape
    private void animToInitPosition() {
        // The work waits 480 ms and then runs only if the activity is still active.
        imageView.clearAnimation();
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final int duration = 400;
            final int width = dm.widthPixels;
            // Target size is 300 dp on phones and 450 dp on tablets. For example, a 1080 px wide
            // screen at density 3 gives computedSize 900, sizeAfter 900 px and scale 900/1080 ≈
            // 0.833.
            int size = DeviceUtils.isTablet(FinishColoringActivity.this) ? 450 : 300;
            float computedSize = dm.density * size;
            float scale = computedSize / width;
            int sizeAfter = (int) (computedSize);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivLight.getLayoutParams();
            //动画放在中心
            lp.height = sizeAfter;
            lp.width = sizeAfter;
            lp.gravity = Gravity.CENTER;
            // imageView is first made a screen-wide square with FIT_XY, then scaled down. Its
            // final on-screen size therefore matches the flash square.
            FrameLayout.LayoutParams lpImage = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lpImage.width = width;
            lpImage.height = width;
            lpImage.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lpImage);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.animate().setDuration(duration).scaleX(scale).scaleY(scale).start();
            // The flash waits for the 400 ms scale plus 80 ms.
            mHandler.postDelayed(() -> playFlashAnim(), duration + 80);
        }, 480);
    }

    private void playFlashAnim() {
        if (!checkStateEnable()) {
            return;
        }
        // The light view is visible only while the 1000 ms flash runs. When it ends, the light is
        // taken out of the layout and the thumb fades out.
        Animator flashAnimator = FlashAnimator.create(this, ivLight, 1000);
        flashAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                ivLight.setVisibility(View.VISIBLE);
            }

            @Override public void onAnimationEnd(Animator animation) {
                if (!checkStateEnable()) {
                    return;
                }
                ivLight.setVisibility(View.GONE);
                rootLayout.removeView(ivLight);
                animToReplayScene();
            }

            @Override public void onAnimationCancel(Animator animation) {

            }

            @Override public void onAnimationRepeat(Animator animation) {

            }
        });
        flashAnimator.start();
        // The sound id is kept so onDestroy can stop it.
        soundPlaying = mFeedbackPlayer.playFireworksSound();
    }

    private void startConfetti() {
        // Created once and reused. onResume and onPause start and stop the same instance.
        if (confettiManager == null) {
            confettiManager = new ConfettiManager(this, particleLayout);
        }
        confettiManager.start();
    }

    private void animToReplayScene() {
        animDismissThumb();
    }

    private void animDismissThumb() {
        imageView.animate().alpha(0).setDuration(320).start();
        // The 320 ms delay matches the fade, so the sky appears only after the thumb is fully
        // transparent.
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            animShowSky();

        }, 320);
    }

    private void animShowSky() {
        mCurrentStep = SHOW_SKY;
        ImageView skyView = new ImageView(this);
        skyView.setImageResource(R.drawable.img_sky);
        skyView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 places the sky beneath every other child of rootLayout.
        rootLayout.addView(skyView, 0, params);
        //需要提前隐藏
        skyView.setAlpha(0f);
        skyView.animate().setDuration(320).alpha(1).start();
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            // imageView is detached and nulled 360 ms later, after the 320 ms sky fade-in. After
            // this point only null-checked code may use it.
            imageView.clearAnimation();
            rootLayout.removeView(imageView);
            imageView = null;
            animShowImage();
        }, 360);
    }

    private void animShowImage() {
        // These views are looked up only now, when the paint-board stage begins. The thumbnail
        // stands in for the picture until the real image view is ready.
        thumbImageView = findViewById(R.id.thumbImageView);
        placeView = findViewById(R.id.placeView);
        fivContainer = findViewById(R.id.containerFIV);
        thumbImageView.setImageBitmap(thumb);
        mCurrentStep = SHOW_PAINT_BOARD;
        // Animates placeView into fivContainer over 400 ms. The rainbow follows 200 ms after that
        // animation's callback.
        SharedElementHelper.animate(this, placeView, fivContainer, 400, () ->
                mHandler.postDelayed(() -> {
                    if (!checkStateEnable()) {
                        return;
                    }
                    //rainbow
                    showRainbow();
                }, 200));
    }

    private void showRainbow() {
        rootLayout.removeView(placeView);
        placeView = null;
        ImageView ivRainbow = findViewById(R.id.ivRainbow);
        // Starts one own-height below its place and slides up to rest, overshooting slightly on
        // arrival.
        Animation animationRainBow =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                        0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animationRainBow.setDuration(560);
        animationRainBow.setInterpolator(new OvershootInterpolator(1.5f));
        ivRainbow.startAnimation(animationRainBow);
        ivRainbow.setVisibility(View.VISIBLE);
        progressTracker = new DrawProgressTracker(this);
        // After 1040 ms the title, bottom buttons and shimmer appear. Picture loading starts 640
        // ms after that, and the close button 800 ms after that.
        mHandler.postDelayed(() -> {
            if (!checkStateEnable()) {
                return;
            }
            showPBNWords();
            checkToShowBottomView();
            startPBNFlashAnim();
            mHandler.postDelayed(() -> {
                initFIV();
            }, 640);
            mHandler.postDelayed(() -> {
                showExitBtn();
            }, 800);

        }, 1040);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void showExitBtn() {
        if (!checkStateEnable()) {
            return;
        }
        // In continue mode no close button is shown; leaving then goes through the continue
        // button.
        if (ColorTypeConfig.getInstance().isContinueMode()) {
            return;
        }
        FrameLayout fClose = findViewById(R.id.fClose);
        ImageView ivClose = fClose.findViewById(R.id.ivClose);
        fClose.setOnClickListener(v -> onCloseClicked());
        fClose.setOnTouchListener(new TouchFeedbackListener(ivClose));
        fClose.setVisibility(View.VISIBLE);
    }

    private void showPBNWords() {
        ImageView ivTitle = findViewById(R.id.ivTitle);
        shimmerViewContainer = findViewById(R.id.shimmer_view_container);
        Animation animAlpha = new AlphaAnimation(0, 1);
        animAlpha.setDuration(640);
        shimmerViewContainer.setVisibility(View.VISIBLE);
        ivTitle.startAnimation(animAlpha);
    }

    /**
     * Sets the shimmer style only. Shimmering itself is started and stopped in onResume and
     * onPause.
     */
    private void startPBNFlashAnim() {
        if (shimmerViewContainer != null) {
            Shimmer.ColorHighlightBuilder builder = new Shimmer.ColorHighlightBuilder();
            builder.setHighlightColor(Color.parseColor("#aaffffff")).setDuration(2000).setBaseAlpha(1.0f);
            shimmerViewContainer.setShimmer(builder.build());
        }
    }

    private void checkToShowBottomView() {
        // The check runs on the io scheduler and its result arrives on the main thread. Each
        // emitted value builds the bottom view through showBottomView.
        App.getInstance().getTiktokConfig().checkAvailable()
             .subscribeOn(Schedulers.io())
             .observeOn(AndroidSchedulers.mainThread())
             .doOnNext(this::showBottomView)
             .subscribe();
    }

    /**
     * 显示底部控制View
     *
     * @param showTiktok 是否显示Tiktok按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showBottomView(boolean showTiktok) {
        LinearLayout bottomView = findViewById(R.id.bottomView);
        LinearLayout lTop = bottomView.findViewById(R.id.lTop);
        FrameLayout fDownload = lTop.findViewById(R.id.fDownload);
        FrameLayout fShare = lTop.findViewById(R.id.fShare);
        TextView tvContinue = bottomView.findViewById(R.id.tvContinue);

        FrameLayout fTiktok = bottomView.findViewById(R.id.fTiktok);
        // The video maker exists only when the button is shown. onTiktokClicked, onBackPressed and
        // onContinueClicked all null-check it for that reason.
        if (showTiktok) {
            fTiktok.setVisibility(View.VISIBLE);
            TiktokProgressView tiktokIcon = fTiktok.findViewById(R.id.ivTiktok);
            TextView tiktokText = fTiktok.findViewById(R.id.tvTiktok);
            mVideoMaker = new DouyinShareController(this, rootLayout, tiktokIcon, tiktokText);
            mVideoMaker.onPause();
        } else {
            fTiktok.setVisibility(View.GONE);
        }

        // The bottom view gets the height left below an s440 block. After a further s100 is
        // subtracted, half the remainder goes above lTop and a quarter each above and below
        // tvContinue. For example, root 2000 px, s440 1320 px and s100 300 px give pendingH 680,
        // space 380, marginTop 190 and marginBtn 95.
        int pendingH = rootLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.s440);
        int space = pendingH - getResources().getDimensionPixelSize(R.dimen.s100);
        int marginTop = space / 2;
        int marginBtn = space / 4;
        FrameLayout.LayoutParams lpView = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
        lpView.height = pendingH;
        bottomView.setLayoutParams(lpView);

        LinearLayout.LayoutParams lpTop = (LinearLayout.LayoutParams) lTop.getLayoutParams();
        lpTop.topMargin = marginTop;
        lTop.setLayoutParams(lpTop);

        LinearLayout.LayoutParams lpContinue =
                (LinearLayout.LayoutParams) tvContinue.getLayoutParams();
        lpContinue.topMargin = lpContinue.bottomMargin = marginBtn;
        tvContinue.setLayoutParams(lpContinue);

        //download
        fDownload.setOnClickListener((v) -> onDownloadClicked());
        fShare.setOnClickListener((v) -> onShareClicked());
        ImageView ivDownload = fDownload.findViewById(R.id.ivDownload);
        fDownload.setOnTouchListener(new TouchFeedbackListener(ivDownload));
        ImageView ivShare = fShare.findViewById(R.id.ivShare);
        fShare.setOnTouchListener(new TouchFeedbackListener(ivShare));

        tvContinue.setOnClickListener((v) -> onContinueClicked());

        if (showTiktok) {
            fTiktok.setOnClickListener((v) -> onTiktokClicked());
        }

        Animation animAlpha = new AlphaAnimation(0, 1);
        animAlpha.setDuration(640);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.startAnimation(animAlpha);
        // The label depends on continue mode: the continue string in that mode, the next string
        // otherwise.
        tvContinue.setText(
                ColorTypeConfig.getInstance().isContinueMode() ? R.string.pbn_common_btn_continue : R.string.pbn_common_btn_next);
    }

    /**
     * 预处理replay数据
     */
    private void initFIV() {
        if (!checkStateEnable()) {
            return;
        }
        // The task calls back into this activity through ColorDrawInitTask.ColorDrawCallback,
        // using getFIV, checkStateEnable and the two handle methods.
        replayInitTask = new ColorDrawInitTask(this, id, colorType);
        replayInitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override public boolean checkStateEnable() {
        // Every delayed stage and callback in this class uses this guard. It fails once back was
        // pressed or the activity is finishing or destroyed.
        return !isGotoExit && !isFinishing() && !isDestroyed();
    }

    @Override public FillColorImageView getFIV() {
        return fillColorImageView;
    }

    @Override public void handleColorImageInitError() {

    }

    @Override
    public void handleColorImageInitComplete(ColorImageBase colorSource, Bitmap coloredBitmap) {
        if (!checkStateEnable()) {
            return;
        }
        fillColorImageView.setVisibility(View.VISIBLE);
        // The listener is set before setColorSource, so it is in place when the source is loaded.
        fillColorImageView.setOnImageEventListener(new ZoomImageView.OnImageEventListener() {
            @Override public void onReady() {
                onImageInitComplete();
            }
        });
        fillColorImageView.setColorSource(colorSource);
        mColoredBmp = coloredBitmap;
    }

    private void onImageInitComplete() {
        if (!checkStateEnable()) {
            return;
        }
        // Once the real image is ready, the thumbnail placeholder is hidden and its drawable
        // released.
        thumbImageView.setImageDrawable(null);
        thumbImageView.setVisibility(View.GONE);
        //图片解析完毕后,预解析replay数据
        mHandler.postDelayed(() -> {
            if (checkStateEnable()) {
                loadExeTasks();
            }
        }, 1000);
        //纸片
        startConfetti();
    }

    private void loadExeTasks() {
        // The callback stores the data, marks the replay as ready and starts the first replay. It
        // then runs any video start queued by onTiktokClicked once and clears it.
        mReplayImgTask = new ListLoadTask(id, mHandler, (replayDataList) -> {
            if (!checkStateEnable()) {
                return;
            }
            mReplayData = replayDataList;
            mReplayInited = true;
            asyncScheduleReplay(this::onReplayComplete);
            if (mPendingAfterReplayInited != null) {
                mPendingAfterReplayInited.run();
                mPendingAfterReplayInited = null;
            }
        });
        new Thread(mReplayImgTask).start();
    }

    /**
     * @param onReplayCompleteListener callback
     */
    private void asyncScheduleReplay(Runnable onReplayCompleteListener) {
        // Only one scheduler runs at a time. A replay already running is stopped before the new
        // one is built.
        if (mReplayScheduler != null) {
            mReplayScheduler.stop();
        }
        onReplayStart();
        // The scheduler is not played here. When the view fires resetStep's callback, it calls
        // undo() and posts play(). When the scheduler finishes, it installs finishStep, whose
        // callback posts the completion listener.
        fillColorImageView.redo();
        mReplayScheduler = new ReplayScheduler(mReplayData, fillColorImageView, () -> {
            ReplayStep finishStep = new ReplayStep();
            finishStep.callback = () -> {
                //如果已经finish 无需在刷新ui
                if (checkStateEnable()) {
                    mHandler.post(onReplayCompleteListener);
                }
            };
            if (checkStateEnable()) {
                fillColorImageView.setProgressCallback(finishStep);
            }
        });
        ReplayStep resetStep = new ReplayStep();
        resetStep.callback = () -> {
            if (checkStateEnable()) {
                fillColorImageView.undo();
                mHandler.post(() -> {
                    // Reads the field when it runs, so it plays whatever scheduler is current at
                    // that moment.
                    mReplayScheduler.play();
                });
            }
        };
        fillColorImageView.setProgressCallback(resetStep);
    }

    /**
     * Marks the replay as over so onResume will not restart it, and shows the replay button again.
     */
    private void onReplayComplete() {
        if (!checkStateEnable()) {
            return;
        }
        isReplaying = false;
        showReplayBtn(true);
    }

    private void onReplayStart() {
        if (!checkStateEnable()) {
            return;
        }
        isReplaying = true;
        showReplayBtn(false);
    }

    /**
     * replay按钮需要添加到上层的FrameLayout
     *
     * @param needShow 是否显示replay按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showReplayBtn(boolean needShow) {
        // The button is built lazily and rebuilt if it was detached. It is added last in
        // fivContainer so it draws above the picture, as an s40 square with s30 margins at
        // bottom-start.
        if (ivReplay == null || ivReplay.getParent() == null) {
            Resources resources = getResources();
            int widthReplay = resources.getDimensionPixelSize(R.dimen.s40);
            int margin = resources.getDimensionPixelSize(R.dimen.s30);
            FrameLayout.LayoutParams frameParams =
                    new FrameLayout.LayoutParams(widthReplay, widthReplay);
            frameParams.setMargins(margin, margin, margin, margin);
            frameParams.gravity = Gravity.BOTTOM | Gravity.START;
            ivReplay = new ImageView(this);
            fivContainer.addView(ivReplay, fivContainer.getChildCount(), frameParams);
            ivReplay.setImageResource(R.drawable.ic_replay);
            ivReplay.setScaleType(ImageView.ScaleType.FIT_XY);
            ivReplay.setOnClickListener(v -> onReplayClicked());
            ivReplay.setOnTouchListener(new TouchFeedbackListener(ivReplay));
        }
        // A hidden button is also disabled, so it cannot take clicks while a replay runs.
        if (needShow) {
            ivReplay.setVisibility(View.VISIBLE);
            ivReplay.setEnabled(true);
        } else {
            ivReplay.setVisibility(View.GONE);
            ivReplay.setEnabled(false);
        }
    }

    /**
     * 下载图片
     */
    private void onDownloadClicked() {
        Analytics.FinishColoringPage.clickDownload();
        Analytics.PictureFinish.downloadRate(id);
        DownloadTracker.track();
        StatsReporter.reportDownload(id);
        // Saving is handled by progressTracker, using rootLayout and the picture id.
        progressTracker.trackSave(rootLayout, id);
    }

    /**
     * 提供分享功能
     */
    private void onShareClicked() {
        Analytics.FinishColoringPage.clickShare();
        Analytics.PictureFinish.shareRate(id);
        ShareTracker.track();
        StatsReporter.reportShare(id);
        progressTracker.trackShare(rootLayout, id);
    }

    /**
     * 提供抖音快速分享
     */
    private void onTiktokClicked() {
        Analytics.FinishColoringPage.clickTiktokShare();

        // Clicks are ignored while a video is already being prepared.
        if (mVideoMaker == null || mVideoMaker.isLoading()) {
            return;
        }

        boolean asyncSuccess = false;
        // colorType 1 starts with no bitmap. colorType 2 needs mColoredBmp and the replay data, so
        // before loadExeTasks delivers them the start is queued and asyncSuccess stays false. Any
        // other colorType starts nothing.
        if (colorType == 1) {
            asyncSuccess = mVideoMaker.start(id, colorType, null);
        } else if (colorType == 2) {
            if (!mReplayInited) {
                mPendingAfterReplayInited = () -> mVideoMaker.start(id, colorType, mColoredBmp);
            } else {
                asyncSuccess = mVideoMaker.start(id, colorType, mColoredBmp);
            }
        }

        if (!checkStateEnable()) {
            return;
        }

        // 开始播放replay动画
        if (mReplayInited && asyncSuccess) {
            asyncScheduleReplay(this::onReplayComplete);
        }
    }

    private void onCloseClicked() {
        onBackPressed();
    }

    private void onContinueClicked() {
        Analytics.FinishColoringPage.clickContinue();
        // Marks the record as state 2 before leaving by either path.
        ColorRecordRepository.updateState(this, id, 2);
        RateUsManager.record(id);
        if (mVideoMaker != null) {
            mVideoMaker.destroy();
        }
        // If shouldFinish is true, done() may show a follow dialog before leaving. Otherwise
        // ColorTypeConfig is told to continue and the screen closes through onBackPressed.
        if (ColorTypeConfig.getInstance().shouldFinish()) {
            done();
        } else {
            ColorTypeConfig.getInstance().onContinue(this);
            onBackPressed();
        }
    }

    private void done() {
        if (facebookFollow == null) {
            facebookFollow = new FacebookFollow();
        }
        // done() always sets this code, whether or not the dialog shows.
        exitResult = 12;
        // If the dialog is shown, leaving waits for its dismissal, and the flag keeps the exit ad
        // from showing on top of it.
        if (facebookFollow.showIfDue(this, id)) {
            isFollowDialogShown = true;
            facebookFollow.setDismissCallback(this::onBackPressed);
        } else {
            onBackPressed();
        }
    }

    private void onReplayClicked() {
        Analytics.FinishColoringPage.clickAnimate();
        //exe replay
        asyncScheduleReplay(this::onReplayComplete);
    }
}
