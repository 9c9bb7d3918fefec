/*
 * Builds the default banner list. A GIFT banner always comes first. A TIKTOK banner follows only
 * when the A/B config's tiktokBannerGroup is not "a" and the app config's isInstalled returns
 * true.
 */
package com.minovex.business.library.banner;

import android.content.Context;

import com.minovex.App;
import com.minovex.abtest.AbTestManager;
import com.shuzizitianse.R;

public class LibraryBannerProvider {

    public static final String[] bannerIds = {
            "5ba31d67fe401a0001029731",
            "5ba31de7fe401a00010299f3",
            "5ba31d7cfe401a000102979d"
    };


    public static LibraryBannerList createBanners() {
        LibraryBannerList list = new LibraryBannerList();
        Context context = App.getInstance();
        list.addBanner(new LibraryBannerBean(context.getString(R.string.pbn_main_banner_title_gift),
                context.getString(R.string.pbn_main_banner_title_gitf_txt), R.drawable.img_banner_background
                , null, LibraryBannerBean.BannerType.GIFT));
        // Calling equals on the literal treats a null group as not "a", so a null group does not
        // block the banner.
        if (!"a".equals(AbTestManager.getInstance().getConfig(context).tiktokBannerGroup) &&
                App.getInstance().getAppConfig().isInstalled()) {
            list.addBanner(new LibraryBannerBean(null
                    , null, 0, null, LibraryBannerBean.BannerType.TIKTOK));
        }
        return list;
    }

}
