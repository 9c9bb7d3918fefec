/*
 * Gates the interstitial shown on leaving the coloring page, for one activity. It checks an
 * instance switch, then the inherited first-day check, then calls AdManager. showExitAdAndRecord
 * keeps the outcome so getShown can report it later.
 */
package com.minovex.business.color.draw.ad;

import android.app.Activity;

import com.minovex.business.ads.AdManager;

public class ExitColoringAd extends ColoringAdHelper{
    private boolean enabled = true;  // 允许弹颜色退出页广告
    private boolean shown = false;   // 退出广告是否已经成功展示
    private Activity activity;

    public ExitColoringAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * There is no way to enable it again, so once off it stays off for this instance.
     */
    public void disable(){
        enabled = false;
    }

    /**
     * 仅用于退出颜色页弹出广告
     * @return 是否弹出广告
     */
    public boolean showExitAd(AdManager.AdCallback adCallback){
        if(!enabled) return false;

        if(!shouldShowAd()){
            return false;
        }
        return AdManager.showInterstitial(activity, "inter01",
                "exit_coloring_page", adCallback);
    }

    public boolean showExitAdAndRecord(AdManager.AdCallback adCallback){
        // Overwritten on each call, so a later call that returns false clears an earlier true.
        shown = showExitAd(adCallback);
        return shown;
    }

    /**
     * 退出广告是否已经成功展示
     */
    public boolean getShown(){
        return shown;
    }

}
