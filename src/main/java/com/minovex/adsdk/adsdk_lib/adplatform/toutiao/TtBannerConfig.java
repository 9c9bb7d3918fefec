/*
 * Banner sizing that turns orientation into a pixel height: 90 dp when orientation is 1 and 50 dp
 * otherwise. screenWidth is ignored.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;
import com.qq.e.ads.banner.ADSize;

public class TtBannerConfig extends BannerConfigBase {


    public TtBannerConfig(Context context) {
        super(context);
    }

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
        // Returns the com.qq.e banner ADSize constant whatever height updateSize computed.
        return ADSize.BANNER;
    }
}
