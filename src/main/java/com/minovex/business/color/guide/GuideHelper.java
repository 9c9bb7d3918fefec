/*
 * Reports whether the guide was shown, from the "guide_showed" preference, defaulting to false.
 */
package com.minovex.business.color.guide;

import com.minovex.library.base.PrefUtil;

public class GuideHelper {

    public static boolean isGuideShowed() {
        return PrefUtil.getBoolean("guide_showed", false);
    }
}
