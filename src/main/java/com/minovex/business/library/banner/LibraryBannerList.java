/*
 * An ordered collection of banner beans, with lookups by image key and by type.
 */
package com.minovex.business.library.banner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LibraryBannerList {

    private List<LibraryBannerBean> banners = new ArrayList<>();

    public void addBanner(LibraryBannerBean banner) {
        banners.add(banner);
    }

    /**
     * Returns the live backing list, so changes made through it or through addBanner are shared.
     */
    public List<LibraryBannerBean> getBanners() {
        return banners;
    }

    /**
     * imgKey must be non-null. Returns null, not an empty list, when no bean matches; beans with a
     * null imageKey never match.
     */
    public List<LibraryBannerBean> getBannersByKey(String imgKey) {
        List<LibraryBannerBean> result = null;
        for (LibraryBannerBean bannerBean : banners) {
            if(imgKey.equals(bannerBean.imageKey)) {
                if(result == null) {
                    result = new LinkedList<>();
                }
                result.add(bannerBean);
            }
        }
        return result;
    }

    /**
     * The loop has no break, so with duplicate types the last match wins; returns null when none
     * match.
     */
    public LibraryBannerBean findByType(LibraryBannerBean.BannerType type) {
        LibraryBannerBean result = null;
        for (LibraryBannerBean bannerBean : banners) {
            if (type == bannerBean.type) {
                result = bannerBean;
            }
        }

        return result;
    }
}
