/*
 * Binds one LibraryBannerBean to a LibraryBannerViewHolder for the carousel, which calls
 * onCreateViewHolder to inflate an item and displayImage for each position. The bean's type picks
 * the branch: TIKTOK shows only a background drawable, FACEBOOK and GIFT load bundled drawables,
 * and any other type loads the bean's ImgEntity from a local thumbnail file or a remote URL.
 * Branches record the loaded model on the holder and set its enabled flag. Glide listeners report
 * load results back, and the local-file listener also writes imageFailed on the bean. The fragment
 * supplies the activity whose state gates the entity loads.
 */
package com.minovex.business.library.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.ImageLoader;
import com.minovex.analytics.Analytics;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.glide.RoundedCornersTransformation;
import com.shuzizitianse.R;
import com.youth.banner.loader.ImageLoaderInterface;

import java.io.File;

public class LibraryBannerGlideImageLoader implements ImageLoaderInterface<LibraryBannerViewHolder> {

    private final Fragment fragment;
    /**
     * Makes the TIKTOK impression event fire once per loader instance, however often that slide is
     * rebound.
     */
    private boolean tiktokLoadFlag;

    public LibraryBannerGlideImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void displayImage(int position, Context context, Object path, LibraryBannerViewHolder holder) {
        Typeface typeface = App.getInstance().getTypeface();
        if(typeface != null) {
            holder.title.setTypeface(typeface);
        }

        // The list given to Banner.setImages holds beans, so path is cast to one; any other object
        // would throw ClassCastException.
        LibraryBannerBean data = (LibraryBannerBean) path;

        holder.setLoadComplete(data.isDaily());

        // TIKTOK slides hide both text containers and clear the image, so nothing from an earlier
        // binding shows over the background drawable.
        if(data.type.equals(LibraryBannerBean.BannerType.TIKTOK)) {
            holder.setContainerVisible(false);
            holder.image.setImageDrawable(null);
            holder.rootView.setBackgroundResource(R.drawable.img_tiktok_banner);
            if(!tiktokLoadFlag) {
                tiktokLoadFlag = true;
                Analytics.LibraryScreen.showTiktokBanner();
            }
            return;
        }

        holder.setContainerVisible(true);
        holder.space.setVisibility(View.VISIBLE);
        holder.rootView.setBackgroundResource(data.backgroundRes);
        holder.title.setText(data.title);
        holder.subtitle.setText(data.subtitle);

        Activity activity = fragment.getActivity();

        // Bundled drawable loads skip both the memory and disk caches and use the same drawable as
        // the placeholder, so the slide shows that drawable while decoding.
        if (data.isFacebook()) {
            holder.loading.setVisibility(View.GONE);
            holder.button.setVisibility(View.VISIBLE);
            holder.setData(R.drawable.banner_facebook);
            int cornerSize = holder.rootView.getResources().getDimensionPixelSize(R.dimen.s10);
            ImageLoader.with(App.getInstance()).asBitmap()
                    .load(R.drawable.banner_facebook)
                    .skipMemoryCache(true)
                    .transform(new RoundedCornersTransformation(cornerSize, 0))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_facebook)
                    .error(R.drawable.ic_img_fail).into(holder.image);
            holder.setEnabledFlag(true);

        } else if (data.isGift()) {

            holder.loading.setVisibility(View.GONE);
            holder.button.setVisibility(View.GONE);
            holder.space.setVisibility(View.GONE);
            holder.setData(R.drawable.banner_gift);
            int cornerSize = holder.rootView.getResources().getDimensionPixelSize(R.dimen.s10);
            ImageLoader.with(App.getInstance()).asBitmap()
                    .load(R.drawable.banner_gift)
                    .skipMemoryCache(true)
                    .transform(new RoundedCornersTransformation(cornerSize, 0))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.banner_gift)
                    .error(R.drawable.ic_img_fail).into(holder.image);
            holder.setEnabledFlag(true);

            // Overrides the subtitle set above, choosing the claimed text when DailyClaimManager
            // reports a claim today.
            holder.subtitle.setText(DailyClaimManager.isClaimedToday() ?
                    R.string.pbn_main_banner_title_gitf_claimed : R.string.pbn_main_banner_title_gitf_txt);

        } else {

            holder.button.setVisibility(View.GONE);

            // Returns before any image work when the fragment has no activity or its activity is
            // finishing or destroyed, leaving the holder as last bound but with the button hidden.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                LogUtil.d("LibraryBannerGlideImageLoader", "invoke displayImage bad status");
                return;
            }

            // The shared-element transition name is built from the key, e.g. key abc gives
            // abc_banner; a null key gives null_banner.
            ViewCompat.setTransitionName(holder.image, data.imageKey + "_banner");

            // A bean already marked failed goes straight to the fail icon and stays disabled, with
            // no new request.
            if (data.imageFailed) {
                holder.loading.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.ic_img_fail);
                holder.setEnabledFlag(false);
                return;
            }

            // No image entity yet: show the spinner, clear any earlier bitmap and keep the slide
            // disabled until a later bind has data.
            if (data.image == null) {
                holder.loading.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(null);
                holder.setEnabledFlag(false);
                return;
            }

            holder.loading.setVisibility(View.VISIBLE);
            // The thumbnail file path comes from the entity id. The corner radius is the s10
            // dimension, which every image load here applies through the transformation.
            File file = ColorFiles.thumbFile(data.image.getId());
            int cornerSize = holder.rootView.getResources().getDimensionPixelSize(R.dimen.s10);

            // prefer the local thumbnail, otherwise load from the remote url
            if (file.exists()) {
                holder.setData(file);
                ImageLoader.with(App.getInstance()).asBitmap()
                        .load(file)
                        .skipMemoryCache(true)
                        .transform(new RoundedCornersTransformation(cornerSize, 0))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .error(R.drawable.ic_img_fail).listener(new RequestListener<Bitmap>() {
                    // Returning false from both callbacks lets Glide still deliver the error
                    // drawable or the bitmap to the ImageView. A failure marks the bean, so later
                    // binds skip reloading.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        holder.loading.setVisibility(View.GONE);
                        data.imageFailed = true;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                     DataSource dataSource, boolean isFirstResource) {
                        holder.loading.setVisibility(View.GONE);
                        data.imageFailed = false;
                        holder.setEnabledFlag(true);
                        return false;
                    }
                }).into(holder.image);
                return;
            }

            String url;
            // Uses the 512 thumbnail URL when the entity has a non-empty thumbnail value,
            // otherwise the 512 full image URL.
            if (!TextUtils.isEmpty(data.image.getThumbnail())) {
                url = data.image.getThumbUrl(512);
            } else {
                url = data.image.getImageUrl(512);
            }

            holder.setData(url);
            // Remote loads cache all data on disk, unlike the local loads. A failure only disables
            // the holder and does not set imageFailed, so the next bind requests the URL again.
            ImageLoader.with(App.getInstance()).asBitmap().load(url)
                    .transform(new RoundedCornersTransformation(cornerSize, 0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_img_fail)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.setEnabledFlag(false);
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            holder.setEnabledFlag(true);
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.ic_img_fail).into(holder.image);

        }

    }

    @Override
    public LibraryBannerViewHolder onCreateViewHolder(ViewGroup parent, Context context) {
        // The item is inflated without being attached; the carousel adds the returned item view
        // itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_library_banner, parent, false);
        return new LibraryBannerViewHolder(view);
    }

}
