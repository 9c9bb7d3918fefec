/*
 * Picks the banner's AdSize from sizeType and turns that size into the pixel width and height kept
 * in the inherited widthPx and heightPx fields.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;

public class FacebookBannerConfig extends BannerConfigBase {

    public FacebookBannerConfig(Context context) {
        super(context);
    }

    @Override
    public void updateSize(Context context, int screenWidth) {
        AdSize adSize = (AdSize) getAdSize();
        int width =  adSize.getWidth();
        // A width of zero or less is treated as full width, so widthPx becomes the screen width; a
        // positive width is converted from dp.
        if(width <= 0){
            widthPx = BannerConfigBase.getScreenWidth(context);
        }else {
            widthPx = BannerConfigBase.dpToPx(context, width);
        }
        heightPx = BannerConfigBase.dpToPx(context, adSize.getHeight());

    }

    @Override
    public Object getAdSize() {
        // A sizeType of 1 selects the 90-high banner, and any other value falls back to the
        // 50-high one.
        if(sizeType == 1){
            return AdSize.BANNER_HEIGHT_90;
        }
        return AdSize.BANNER_HEIGHT_50;
    }

}
