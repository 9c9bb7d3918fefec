/*
 * Plain data for one library banner: fixed text and background, a type that selects how it is
 * drawn, and an image key and entity that are filled in later.
 */
package com.minovex.business.library.banner;

import com.minovex.data.db.entities.ImgEntity;

public class LibraryBannerBean {

    public final String title;
    public final String subtitle;

    public final int backgroundRes;

    /**
     * Set by the image loader when a local thumbnail fails; while true, the banner shows the fail
     * icon without retrying.
     */
    public boolean imageFailed = false;

    public String imageKey;
    public ImgEntity image;

    public BannerType type;

    LibraryBannerBean(String title, String subtitle, int backgroundRes, String key, BannerType type) {
        this.title = title;
        this.subtitle = subtitle;
        this.backgroundRes = backgroundRes;
        this.imageKey = key;
        this.type = type;
    }

    public boolean isDaily() {
        return type == BannerType.DAILY;
    }

    public boolean isFacebook() {
        return type == BannerType.FACEBOOK;
    }

    public boolean isGift() {
        return type == BannerType.GIFT;
    }


    public enum BannerType {
        DAILY, FACEBOOK, GIFT, TIKTOK, OTHER
    }

}
