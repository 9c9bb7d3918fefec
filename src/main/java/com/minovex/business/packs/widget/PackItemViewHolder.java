/*
 * Binds one pack item view to its data. It picks a thumbnail source for the image loader and shows
 * or hides the lock, tip and video overlays. A single request listener hides the progress bar and
 * reports completion whether the load succeeds or fails. bind records the model it loaded, and
 * recycle clears both that model and the pending load. setBorderHighlight marks the selected item
 * with a border.
 */
package com.minovex.business.packs.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.ImageLoader;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.packs.LoadCallback;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.pack.PackInfo;
import com.minovex.glide.ImageModel;
import com.shuzizitianse.R;

import java.io.File;

public class PackItemViewHolder {
    public FrameLayout root;
    public BorderImageView image;
    public View hiderView;
    public View videoView;
    public View lockView;
    public TextView tipText;
    public ProgressBar progressBar;
    /**
     * Holds the model last handed to the loader by bind: a File, an ImageModel or a URL String.
     * recycle resets it to null.
     */
    public Object loadedModel;

    private final int borderColor;
    private final int borderWidth;

    public PackItemViewHolder(View itemView) {
        root = (FrameLayout) itemView;
        image = itemView.findViewById(R.id.iv_image);
        hiderView = itemView.findViewById(R.id.v_hider);
        lockView = itemView.findViewById(R.id.v_lock);
        tipText = itemView.findViewById(R.id.tv_tip);
        videoView = itemView.findViewById(R.id.v_video);
        progressBar = itemView.findViewById(R.id.progress);
        // The highlight colour and width are resolved once per holder and reused by every
        // setBorderHighlight call.
        borderColor = Color.parseColor("#8100BF");
        borderWidth = itemView.getResources().getDimensionPixelSize(R.dimen.s1);
    }

    /**
     * Passing a width of 0 makes BorderImageView skip drawing. invalidate is needed because
     * setBorder itself does not trigger a redraw.
     */
    public void setBorderHighlight(boolean selected) {
        if (selected) {
            image.setBorder(borderColor, borderWidth);
        } else {
            image.setBorder(0, 0);
        }
        image.invalidate();
    }

    public void bind(PackItemData data, LoadCallback callback) {
        String imgId = data.pack.getDetail().getId();
        MyWorkEntity myWork = data.pack.getWork();
        // Both outcomes hide the progress bar and call onLoaded, so the callback fires whether the
        // load fails or succeeds. A failure returns true so that Glide keeps the fail icon set here;
        // a success returns false and Glide shows the picture.
        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setImageResource(R.drawable.ic_img_fail);
                progressBar.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onLoaded();
                }

                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                progressBar.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onLoaded();
                }
                return false;
            }
        };
        // The progress bar is shown before each load and hidden only by the request listener.
        progressBar.setVisibility(View.VISIBLE);
        // Items with a saved work prefer the local thumbnail, then the work's own URL, then the
        // pack's 512 thumbnail URL. Items without a work always use the pack's thumbnail URL.
        if (myWork != null) {
            File file = ColorFiles.thumbFile(imgId);
            if (file.exists()) {
                // Disk and memory caches are both skipped here, so each bind reads the thumbnail
                // file as it currently is on disk.
                ImageLoader.with(root)
                        .load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(requestListener)
                        .skipMemoryCache(true)
                        .into(image);
                loadedModel = file;
            } else {
                String url = myWork.getUrl();
                // If the work has no URL of its own, the pack's 512-size thumbnail URL is used
                // instead.
                if (url == null) {
                    url = data.pack.getDetail().getThumbUrl(512);
                }
                // Only when both type and state equal 2 is the image loaded through an ImageModel,
                // with circle set, no transform and size 512.
                if (myWork.getType() == 2 && myWork.getState() == 2) {
                    ImageModel option = new ImageModel();
                    option.circle = true;
                    option.transform = null;
                    option.size = 512;
                    option.url = url;
                    ImageLoader.with(root)
                            .load(option)
                            .listener(requestListener)
                            .into(image);
                    loadedModel = option;
                } else {
                    ImageLoader.with(root).load(url).listener(requestListener).into(image);
                    loadedModel = url;
                }
            }
        } else {
            String url = data.pack.getDetail().getThumbUrl(512);
            ImageLoader.with(root).load(url).listener(requestListener).into(image);
            loadedModel = url;
        }

        //  是否锁住
        if (data.locked) {
            // A locked item shows the hider, lock icon and tip, and hides the video marker. The
            // tip text is formatted with the pack's unlock count.
            hiderView.setVisibility(View.VISIBLE);
            lockView.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            int unlockCount = data.pack.getUnlockCount();
            tipText.setText(root.getResources().getString(R.string.pbn_jigsaw_paint_to_unlock, unlockCount));
        } else {
            hiderView.setVisibility(View.GONE);
            lockView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            // 是否需要显示解锁 视频的标记
            if (myWork == null && !data.pack.getDetail().isFree()) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the image through the loader cancels any load still pending for this view before it
     * is reused.
     */
    public void recycle() {
        loadedModel = null;
        ImageLoader.with(root).clear(image);
    }

    /**
     * Carries what bind needs for one item: the pack and whether it is locked.
     */
    public static class PackItemData {
        public PackInfo pack;
        public boolean locked;
        public boolean isSelected;

        public PackItemData(PackInfo pack, boolean locked) {
            this.pack = pack;
            this.locked = locked;
        }
    }
}
