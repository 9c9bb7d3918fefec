package com.minovex.business.color.draw.ad;

import com.common.log.LogUtil;
import com.minovex.business.ads.AdHelper;
import com.minovex.library.base.PrefUtil;

/**
 * 判断是否显示广告的工具类
 */
public class ColoringAdHelper {
    static boolean firstDay; // 是否为第一天使用者

    /**
     * 预加载广告
     */
    public static void preloadAd(){
        AdHelper.getInstance().preload();
    }

    /**
     * 记录已完成的图片数
     */
    public static void recordCompletedColor(){
        // firstDay stays false until setFirstDay is called, so completions before that are not
        // counted.
        if(firstDay) {    // 仅第一天的用户需要记录complete颜色的情况
            int completeCount = PrefUtil.getInt("complete_count_pic", 0) + 1;
            PrefUtil.putInt("complete_count_pic", completeCount);
            LogUtil.d("InterAd", "completeColor:" + completeCount);
        }
    }

    /**
     * 设置用户是否是第一天使用
     */
    public static void setFirstDay(boolean firstDay) {
        LogUtil.d("InterAd", "setIsFirstDay:" + firstDay);
        ColoringAdHelper.firstDay = firstDay;
    }

    /**
     * 判断是否需要显示广告
     */
    public static boolean shouldShowAd(){
        // 第一天的用户按已完成的图片数判断
        int completeCount = PrefUtil.getInt("complete_count_pic", 0);
        // On any day other than the first this is false and the method returns true. On the first
        // day the ad is held back until AdHelper.shouldShow holds for the stored count.
        boolean shouldNotShowFirst = firstDay && !AdHelper.getInstance().shouldShow(completeCount);

        return !shouldNotShowFirst;
    }

}
