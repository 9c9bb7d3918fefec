/*
 * Binds one daily image row: it loads the thumbnail from a local file when one exists, otherwise
 * from a URL chosen from the entity, and it sets the status flag and number. For URL loads it
 * attaches a global layout listener that checks whether the image lies fully on screen and reports
 * changes to ImagePreloader. mIsReady and mLastVisibleState together ensure onVisible is sent only
 * once the bitmap is shown, whether the row becomes visible before or after the load finishes.
 * recycle detaches the listener and reports the image as no longer visible.
 */
package com.minovex.business.daily.v2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.GlideRequestBuilder;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.analytics.ImagePreloader;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.common.utils.StringUtils;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.glide.RoundedCornersTransformation;
import com.shuzizitianse.R;

import java.io.File;

/**
 * 每日一图图片的 ViewHolder
 */
public class DailyImgHolder extends AbsDailyHolder {

    /**
     * Tags for what mImgObj holds: a URL String or a thumbnail File.
     */
    public static final int IMG_OBJ_URL = 1;
    public static final int IMG_OBJ_FILE = 2;
    public final CardView cardView;
    public final ImageView ivImage;
    public final ProgressBar progressBar;
    public final ImageView ivFlag;
    public final TextView tvNumber;
    private final int thumbSize;
    private final Animation mFlagAnim;
    private final Rect mScreenRect;
    private DailyImgItem item;
    /**
     * Bound position for URL loads; set to null for file loads.
     */
    private Integer mLastPos;
    private Object mImgObj;
    private int imgObjType;
    /**
     * Reused buffer for getLocationInWindow, so no array is allocated on each layout pass.
     */
    private int[] loc = new int[2];
    /**
     * Last visibility reported. It is reset to false on each bind, so the first visible layout
     * counts as a change.
     */
    private boolean mLastVisibleState = false;
    private VisibilityLayoutListener onGlobalLayoutListener;
    /**
     * True once an image is shown: immediately for files, and on onResourceReady for URLs.
     */
    private boolean mIsReady = false;

    public DailyImgHolder(View itemView, int thumbSize, Animation flagAnim, Rect screenRect) {
        super(itemView);
        cardView = itemView.findViewById(R.id.cardView);
        ivImage = itemView.findViewById(R.id.ivImage);
        progressBar = itemView.findViewById(R.id.progressBar);
        ivFlag = itemView.findViewById(R.id.ivFlag);
        tvNumber = itemView.findViewById(R.id.tvNumber);
        this.thumbSize = thumbSize;
        mFlagAnim = flagAnim;
        mScreenRect = screenRect;
    }

    /**
     * Static wrapper held in a field so the exact instance can later be passed to
     * removeOnGlobalLayoutListener.
     */
    public static class VisibilityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        DailyImgHolder holder;

        public VisibilityLayoutListener(DailyImgHolder h) {
            holder = h;
        }

        @Override
        public void onGlobalLayout() {
            holder.onGlobalLayout();
        }
    }

    private void onGlobalLayout() {
        // A zero height means the view is not laid out yet, so no visibility can be judged.
        if (ivImage.getHeight() == 0) {
            return;
        }
        ivImage.getLocationInWindow(loc);
        // Visible only when the whole image fits, with its top below the window's top and its
        // bottom within the screen height. On a 1920-pixel screen, a top of 1800 with height 300
        // ends at 2100 and counts as hidden.
        boolean visible = loc[1] > 0 && loc[1] + ivImage.getHeight() <= mScreenRect.height();
        if (mLastVisibleState != visible) {
            mLastVisibleState = visible;
            onVisibleChanged(visible);
        }
    }

    private void onVisibleChanged(boolean visible) {

        // Only URL-loaded images are reported to the preloader.
        if (imgObjType != IMG_OBJ_URL) {
            return;
        }
        if (visible) {
            if (mIsReady) {
                // A holder detached from the adapter no longer stands for a list row, so it sends
                // nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                ImagePreloader.getInstance().onVisible(item.imgEntity.getId());
            }
        } else {
            ImagePreloader.getInstance().onInvisible(item.imgEntity.getId());
            // After the first hide the listener is detached, so tracking stops until the next bind
            // attaches a new one.
            ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    @Override
    public void recycle() {
        ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        // Reads item, so it needs a prior onBindItem.
        ImagePreloader.getInstance().onInvisible(item.imgEntity.getId());
    }


    public Object getImgObj() {
        return mImgObj;
    }

    public DailyImgItem getItem() {
        return item;
    }

    public int getImgObjType() {
        return imgObjType;
    }

    public void onBindItem(DailyImgItem item, int pos) {
        mLastVisibleState = false;
        mIsReady = false;

        this.item = item;
        ImgEntity imgEntity = item.imgEntity;

        // A per-image transition name lets shared-element transitions match this view.
        ViewCompat.setTransitionName(ivImage, imgEntity.getId() + "_daily");

        boolean isNewChecked = item.isNew;
        boolean isComplete = item.imgEntity.getState() == 2;

        final ImgEntity entity = item.imgEntity;
        File file = ColorFiles.thumbFile(entity.getId());
        int round = ivImage.getResources().getDimensionPixelSize(R.dimen.s10);
        if (file.exists()) {
            mLastPos = null;

            mImgObj = file;
            imgObjType = IMG_OBJ_FILE;
            progressBar.setVisibility(View.GONE);
            // Memory and disk caching are skipped, so each bind decodes the file as it is on disk
            // at that moment.
            GlideRequestBuilder<Drawable> glideRequestBuilder = ImageLoader.with(ivImage.getContext())
                    .load(file)
                    .priority(Priority.HIGH)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.drawable.ic_img_fail);
            // On API 19 and lower, rounded corners are drawn into the image by a transformation
            // using the s10 radius.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                glideRequestBuilder = glideRequestBuilder.transform(new RoundedCornersTransformation(round, 0));
            }
            glideRequestBuilder.into(ivImage);
            mIsReady = true;
        } else {
            String url = null;
            // Source order: the cover thumbnail when a cover exists; else the regular thumbnail
            // when there is no alternate URL; else the alternate thumbnail.
            if (entity.getCover() != null) {
                url = entity.getCoverThumbUrl(thumbSize);
            } else if (TextUtils.isEmpty(entity.getAltUrl())) {
                url = entity.getThumbUrl(thumbSize);
            } else {
                url = entity.getAltThumbUrl(thumbSize);
            }
            mLastPos = pos;
            mImgObj = url;
            imgObjType = IMG_OBJ_URL;

            // The previous listener is removed before a new one is added, so rebinding a holder
            // never stacks listeners.
            ivImage.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = new VisibilityLayoutListener(DailyImgHolder.this);
            ivImage.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

            GlideRequestBuilder<Bitmap> glideRequestBuilder = ImageLoader.with(ivImage.getContext())
                    .asBitmap()
                    .load(url)
                    .priority(Priority.NORMAL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Failures are logged with the message cut to 100 characters;
                            // returning false lets Glide go on to show the error drawable.
                            if (e == null) {
                                Analytics.PictureLoadFailed.pictureLoadFailed(entity.getId(), null);
                            } else {
                                Analytics.PictureLoadFailed.pictureLoadFailed(entity.getId(), StringUtils.truncate(e.getMessage(), 100));
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .error(R.drawable.ic_img_fail);
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                glideRequestBuilder = glideRequestBuilder.transform(new RoundedCornersTransformation(round, 0));
            }
            glideRequestBuilder.into(new BitmapImageViewTarget(ivImage) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                            // FIT_XY is used for the loaded bitmap, while onLoadFailed uses CENTER
                            // so the error icon keeps its size.
                            ivImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            super.onResourceReady(resource, transition);
                            progressBar.setVisibility(View.GONE);

                            // The layout listener reports only changes, so when the row was
                            // already visible before the load finished, onVisible is sent here
                            // instead.
                            mIsReady = true;

                            // 已处于可见状态时直接通知一次
                            if (mLastVisibleState) {
                                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                ImagePreloader.getInstance().onVisible(entity.getId());
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {

                            ivImage.setScaleType(ImageView.ScaleType.CENTER);
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);

                        }
                    });
        }

        // 根据 item 状态设置标识图标
        showFlag(isComplete, isNewChecked, "colored".equals(entity.getType()));
        tvNumber.setText(String.valueOf(item.number));
    }


    /**
     * Only one flag is shown, by priority: complete first, then the colored-type special mark,
     * then new. With none of these the flag is hidden and its image cleared.
     */
    private void showFlag(boolean isCurComplete, boolean isCurNew, boolean isSpecial) {

        // Clears any animation left from an earlier bind.
        ivFlag.setAnimation(null);
        if (isCurComplete) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.ic_self_check_true);
        } else if (isSpecial) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.icon_special);
        } else if (isCurNew) {
            ivFlag.setVisibility(View.VISIBLE);
            ivFlag.setImageResource(R.drawable.ic_new);
        } else {
            ivFlag.setVisibility(View.GONE);
            ivFlag.setImageDrawable(null);
        }

    }


}
