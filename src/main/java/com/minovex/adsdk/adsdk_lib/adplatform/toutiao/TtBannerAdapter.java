/*
 * Adapts a Toutiao banner to the base banner lifecycle without building a view up front.
 * createBannerView only builds the TTAdNative and returns null; the banner's view arrives in
 * onBannerAdLoad. setupListener prepares bannerListener, which loadBanner passes along with an
 * AdSlot, so createBannerView and setupListener must both run before loadBanner. On load, the view
 * goes to showBanner, then notifyLoaded is called, and clicks go to notifyClicked. When enabled, a
 * close button found through reflection reports notifyClosed.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerConfigBase;

import java.lang.reflect.Field;

public class TtBannerAdapter extends BannerAdapterBase {

    String codeId;
    private BannerConfigBase config;
    boolean closeButtonEnabled = false;

    private TTAdNative adNative;
    private TTBannerAd bannerAd;
    private TTAdNative.BannerAdListener bannerListener;


    public TtBannerAdapter(Context context, String codeId, BannerConfigBase config) {
        super(context, config);
        this.codeId = codeId;
        this.config = config;
        init(codeId);
    }

    @Override
    protected View createBannerView(Context context, String placementId, BannerConfigBase config) {
        adNative = TTAdSdk.getAdManager().createAdNative(context);
        return null;
    }

    /**
     * The flag is read in onBannerAdLoad, so it must be set before a banner loads to take effect.
     */
    public void setCloseButtonEnabled(boolean isShow) {
        this.closeButtonEnabled = isShow;
    }

    // Reaches the SDK's internal close button view through reflection
    private View findCloseButton(TTBannerAd ttBannerAd) {
        try {
            // Reads the field named a declared on the ad's runtime class, then calls that object's
            // no-argument method d and casts the result to View. Any exception, including a
            // missing field or method or a wrong type, is printed and yields null.
            Field field = ttBannerAd.getClass().getDeclaredField("a");
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            Object delegate = field.get(ttBannerAd);
            if (delegate != null) {
                return (View) delegate.getClass().getMethod("d").invoke(delegate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void setupListener(View view) {
        bannerListener = new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                TtBannerAdapter.this.reportError(message, code);
            }

            @Override
            public void onBannerAdLoad(final TTBannerAd ad) {
                bannerAd = ad;
                // The view is handed to showBanner before notifyLoaded, and the interaction
                // listener is attached afterwards.
                showBanner(bannerAd.getBannerView());
                notifyLoaded();
                bannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        TtBannerAdapter.this.notifyClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Show events are only logged, not passed to the base class.
                        AdLog.log("Toutiao sdk onAdShow");
                    }
                });

                if (closeButtonEnabled) {
                    View closeView = findCloseButton(bannerAd);
                    AdLog.log("toutiao getCloseBtnView == " + closeView);
                    if (closeView != null) {
                        // This replaces any click listener the view already had, so a tap on it
                        // runs this handler instead.
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AdLog.log("toutiao CloseBtnView onClick!");
                                notifyClosed();
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected void loadBanner(View view) {
        // Asks for 640 by 90 pixel images and allows deep links.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(640, 90).build();
        adNative.loadBannerAd(adSlot, bannerListener);
    }


    @Override
    protected void destroyBanner(View view) {

    }

    @Override
    protected void onViewAttached(View view) {

    }

    @Override
    protected void onViewDetached(View view) {

    }

    @Override
    protected boolean needsAdView() {
        return true;
    }


}
