/*
 * Loads a Toutiao splash ad and places its view into the caller's container. loadAd requests it
 * through the adNative built in the constructor, with this as listener. onSplashAdLoad stores the
 * ad, calls notifyLoaded and then attaches this as the interaction listener, so show, click, skip
 * and time-over events reach the base class. Errors and load timeouts go to reportError.
 * clearContainer empties the container and releases the ad.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.minovex.adsdk.adsdk_lib.impl.base.SplashAdapterBase;

public class TtSplashAdapter extends SplashAdapterBase implements
        TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {


    private String codeId;
    private TTAdNative adNative;
    private TTSplashAd splashAd;


    public TtSplashAdapter(Context context, String codeId) {
        super(context);
        this.codeId = codeId;
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }


    @Override
    protected void clearContainer(View container) {
        if (container != null) {
            ((ViewGroup) container).removeAllViews();
        }

        // The listener is detached before the ad reference is dropped; no ad may have loaded.
        // adNative is made once in the constructor and kept for the next loadAd.
        if (splashAd != null) {
            splashAd.setSplashInteractionListener(null);
        }
        splashAd = null;
    }

    @Override
    protected View renderAd(Context context, View container, String placementId) {
        ViewGroup viewGroup = (ViewGroup) container;
        viewGroup.removeAllViews();
        viewGroup.setVisibility(View.VISIBLE);
        // splashAd must already be set by onSplashAdLoad when this runs.
        View adView = splashAd.getSplashView();
        // A view can have only one parent, so it is detached from any earlier one; otherwise
        // addView would throw.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView.setVisibility(View.VISIBLE);
        viewGroup.addView(adView);
        return viewGroup;
    }

    @Override
    protected void loadAd(View container) {

        // Requests 1080 by 1920 images with deep links allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(2).build();
        // 3000 is the SDK's load timeout; when it lapses, onTimeout reports code -100.
        adNative.loadSplashAd(adSlot, this, 3000);
    }

    public void show(View containerView) {
        showAd(containerView, codeId);
    }


    @Override
    public void onError(int code, String message) {
        super.reportError(message, code);
    }

    @Override
    public void onTimeout() {
        super.reportError("onTimeout", -100);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
        // Stored before notifyLoaded, which renders the ad at once.
        splashAd = ttSplashAd;
        super.notifyLoaded();
        splashAd.setSplashInteractionListener(this);
    }


    @Override
    public void onAdClicked(View view, int type) {
        notifyClicked();
    }

    @Override
    public void onAdShow(View view, int type) {
        notifyShown();
    }

    @Override
    public void onAdSkip() {
        // Skip and time-over events are passed to the base methods of the same name.
        super.onAdSkip();
    }

    @Override
    public void onAdTimeOver() {
        super.onAdTimeOver();
    }

    @Override
    protected boolean isRenderable() {
        return true;
    }


}
