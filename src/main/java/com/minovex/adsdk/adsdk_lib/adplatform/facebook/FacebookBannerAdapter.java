package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;

/**
 * Wraps one ad view. createBannerView must run before setupListener, loadBanner or destroyBanner, because those use
 * the stored adView field and not their bannerView argument.
 */
public class FacebookBannerAdapter extends BannerAdapterBase {
    AdView adView;

    public FacebookBannerAdapter(Context context, String adCode, BannerConfigBase config) {
        super(context, config);
        init(adCode);
    }

    @Override
    protected View createBannerView(Context context, String code, BannerConfigBase config) {
        AdSize adSize = (AdSize) config.getAdSize();
        adView = new AdView(context, code, adSize);
        return adView;
    }

    @Override
    protected void setupListener(View bannerView) {
        // Callbacks are forwarded to the base notify methods. onLoggingImpression is left empty, so it reports
        // nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
               notifyClicked();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                reportError(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    @Override
    protected void loadBanner(View bannerView) {
        adView.loadAd();
    }

    @Override
    protected void onViewAttached(View bannerView) {
    }

    @Override
    protected void onViewDetached(View bannerView) {
    }

    @Override
    protected void destroyBanner(View bannerView) {
        // The listener is cleared first, so no callback reaches the notify methods once destroy
        // begins.
        adView.setAdListener(null);
        adView.destroy();
    }

    public void pauseAd() {
        // May be called before createBannerView, while adView is still null.
        if(adView != null) {
            adView.disableAutoRefresh();
        }
    }
}
