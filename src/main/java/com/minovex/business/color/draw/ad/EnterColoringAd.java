/*
 * Gates the interstitial shown on entering the coloring page. It checks a static switch shared by
 * the whole process, then the inherited first-day check, and only then asks AdManager to show the
 * ad.
 */
package com.minovex.business.color.draw.ad;

import android.app.Activity;

import com.minovex.business.ads.AdManager;

public class EnterColoringAd extends ColoringAdHelper{
    private static boolean enabled = true;  // 允许弹颜色进入页广告

    /**
     * Static, so turning the ad off here affects every later showEnterAd call until it is turned
     * back on.
     */
    public static void setEnabled(boolean enable){
        enabled = enable;
    }

    /**
     * 仅用于进入颜色页弹出广告
     * @return 是否弹出广告
     */
    public static boolean showEnterAd(Activity act){
        if(!enabled) return false;

        if(!shouldShowAd()){
            return false;
        }
        return AdManager.showInterstitial(act, "inter01",
                "enter_coloring_page", null);
    }

}
