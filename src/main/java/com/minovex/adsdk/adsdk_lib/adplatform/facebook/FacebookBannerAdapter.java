package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdSize;
import com.facebook.ads.e;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerAdapterBase;
import com.minovex.adsdk.adsdk_lib.impl.adapter.BannerConfigBase;

/**
 * Wraps one ad view. createView must run before bindListener, load or destroy, because those use
 * the stored adView field and not their bannerView argument.
 */
public class FacebookBannerAdapter extends BannerAdapterBase {
    e adView;

    public FacebookBannerAdapter(Context context, String adCode, BannerConfigBase config) {
        super(context, config);
        setPlacementId(adCode);
    }

    @Override
    protected View createView(Context context, String code, BannerConfigBase config) {
        AdSize adSize = (AdSize) config.getAdSize();
        adView = new e(context, code, adSize);
        return adView;
    }

    @Override
    protected void bindListener(View bannerView) {
        // Callbacks are forwarded to the base notify methods. c(ad) is left empty, so it reports
        // nothing.
        adView.setAdListener(new com.facebook.ads.d() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                notifyLoaded();
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {
               notifyClicked();
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
                notifyLoadFailed(adError.b(), adError.a());
            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }
        });
    }

    @Override
    protected void load(View bannerView) {
        adView.a();
    }

    @Override
    protected void onShown(View bannerView) {
    }

    @Override
    protected void onHidden(View bannerView) {
    }

    @Override
    protected void destroy(View bannerView) {
        // The listener is cleared first, so no callback reaches the notify methods once destroy
        // begins.
        adView.setAdListener(null);
        adView.b();
    }

    public void pauseAd() {
        // May be called before createView, while adView is still null.
        if(adView != null) {
            adView.c();
        }
    }
}
