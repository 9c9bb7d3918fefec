/*
 * Banner sizing for GDT: a pixel height chosen from orientation, plus the SDK's fixed
 * ADSize.BANNER.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;
import com.qq.e.ads.banner.ADSize;

public class GdtBannerConfig extends BannerConfigBase {

    public GdtBannerConfig(Context context) {
        super(context);
    }

    /**
     * Height is 90 dp when orientation is 1 and 50 dp otherwise. screenWidth is not used.
     */
    @Override
    public void updateSize(Context context, int screenWidth) {
        sizeTag = getSizeTag(context);
        if (orientation == 1) {
            adSize = dpToPx(context, 90);
        } else {
            adSize = dpToPx(context, 50);
        }
    }

    @Override
    public Object getAdSize() {
        // This ignores adSize and orientation and always returns the same constant.
        return ADSize.BANNER;
    }
}
