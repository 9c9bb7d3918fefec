/*
 * Hosts a Banner carousel from the com.youth.banner library inside a FrameLayout sized to 30% of
 * the screen width, with a placeholder image that stays up until banners are attached. Every
 * constructor inflates the same inner layout through initView. setup hands the carousel an image
 * loader on each call. On its first call with a non-null list, it also hands over the list items
 * and click listener and starts the carousel; later calls only replace the loader. The play and
 * release methods forward to the carousel.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minovex.library.base.ScreenUtil;
import com.minovex.library.base.ViewUtil;
import com.shuzizitianse.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBanner extends FrameLayout {

    private Banner banner;
    private ImageView placeholder;
    /**
     * Set once the list has been started, so a second setup call cannot feed the images again.
     */
    private boolean bannerLoaded;

    public LibraryBanner(Context context) {
        super(context);
        initView(context);
    }


    public LibraryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         initView(context);
    }

    public void setData(Object data) {
        banner.update(data);
    }


    /**
     * Height is 0.3 of the screen width, truncated: a 1080-pixel-wide screen gives 324. Inflating
     * against this layout without attaching gives the child FrameLayout params, which are resized
     * after addView.
     */
    private void initView(Context context) {

        double d = ScreenUtil.getScreenWidth(getContext());
        int height = (int) (d * 0.3);

        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_library_banner_inside, this, false);
        addView(view);

        banner = (Banner) ViewUtil.findView(view, R.id.banner);
        banner.setIndicatorGravity(6);
        banner.setDelayTime(3000);
        placeholder = (ImageView) ViewUtil.findView(view, R.id.bannerPlaceHolder);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }

    public void startAutoPlay() {
        if (banner != null)
            banner.startAutoPlay();
    }

    public void stopAutoPlay() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    public void releaseBanner() {
        if (banner != null) {
            banner.releaseBanner();
        }
    }

    public void setup(LibraryBannerList libraryBannerList, ImageLoaderInterface iml, com.youth.banner.listener.OnBannerListener bannerListener) {
        banner.setImageLoader(iml);
        // A null list returns early and leaves bannerLoaded false, so the placeholder stays
        // visible and a later call with data can still start the carousel.
        if(libraryBannerList == null || bannerLoaded) {
            return;
        }
        banner.setOnBannerListener(bannerListener);
        banner.setImages(libraryBannerList.getBanners());
        banner.start();

        placeholder.setVisibility(INVISIBLE);

        bannerLoaded = true;
    }


}
