/*
 * Wraps the GDT BannerView as a banner adapter for the base class's lifecycle hooks.
 * createBannerView builds the view and keeps it in bannerView. setupListener, loadBanner,
 * destroyBanner and disableRefresh all act on that field, so createBannerView must run before
 * them. SDK callbacks become the base class's calls: no ad goes to reportError, receipt to
 * notifyLoaded, exposure to notifyViewOnScreen and a click to notifyClicked.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAdapter extends BannerAdapterBase {


    String appId;
    BannerView bannerView;

    public GdtBannerAdapter(Context context, String appId, String unitId, BannerConfigBase config) {
        super(context, config);
        // appId is stored before init(unitId) runs, so it is already set if init reaches
        // createBannerView, which reads it.
        this.appId = appId;
        init(unitId);
    }

    @Override
    protected View createBannerView(Context context, String placementId, BannerConfigBase config) {
        // The context must be an Activity and config.getAdSize must return a GDT banner ADSize, or
        // these casts throw ClassCastException.
        bannerView = new BannerView((Activity) context, (ADSize) config.getAdSize(), appId,
                placementId);
        return bannerView;
    }

    @Override
    protected void setupListener(View view) {
        bannerView.setADListener(new BannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                reportError(error.getErrorMsg(), error.getErrorCode());
            }

            @Override
            public void onADReceiv() {
                notifyLoaded();
            }

            @Override
            public void onADExposure() {
                // 广告曝光时回调
                notifyViewOnScreen();
            }

            // Close, leave-application and overlay events are not passed on to the base class.
            @Override
            public void onADClosed() {

            }

            @Override
            public void onADClicked() {
                // 广告点击时回调
                notifyClicked();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {
            }
        });
    }


    @Override
    protected void onViewAttached(View v) {

    }

    @Override
    protected void onViewDetached(View view) {

    }

    @Override
    protected void loadBanner(View v) {
        bannerView.loadAD();
    }

    @Override
    protected void destroyBanner(View v) {
        // The listener is cleared before destroy, so later SDK callbacks no longer reach this
        // adapter.
        bannerView.setADListener(null);
        bannerView.destroy();
    }

    public void disableRefresh() {
        // Does nothing until createBannerView has built the view.
        if (bannerView != null) {
            bannerView.setRefresh(0);
        }
    }
}
