/*
 * Serves one GDT native express ad through the base class's load and show steps. loadAd builds a
 * NativeExpressAD with this as listener and requests one ad. onADLoaded keeps the first returned
 * view in adView and calls notifyLoaded. renderAd later renders that view into the caller's
 * container, and clearContainer detaches and destroys it. Exposure, click and close callbacks
 * become notifyShown, notifyClicked and notifyClosed. No ad, an empty list and a render failure
 * all go to reportError.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.minovex.adsdk.adsdk_lib.impl.base.NativeAdapterBase;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeAdapter extends NativeAdapterBase implements NativeExpressAD.NativeExpressADListener {

    private String appId;
    private String posId;
    private NativeExpressAD nativeAd;
    private NativeExpressADView adView;

    public GdtNativeAdapter(Context context, String appId, String posId) {
        super(context);
        this.appId = appId;
        this.posId = posId;
    }

    @Override
    protected void clearContainer(View ad) {
        if (adView != null) {
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }
            adView.destroy();
        }
        // Only the loader is dropped here; loadAd builds a new one on each call.
        nativeAd = null;
    }

    @Override
    protected View renderAd(Context context, View container, String posId) {
        // renderAd needs adView to have been set by onADLoaded. The container must be a ViewGroup,
        // and it is emptied so that only this ad shows.
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adView.render();
        group.addView(adView);
        return container;
    }

    public void show(View containerView) {
        showAd(containerView, posId);
    }

    @Override
    public void onNoAD(AdError adError) {
        reportError(adError.getErrorMsg(), adError.getErrorCode());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // A null or empty list is reported as an error with code 0, and adView keeps its earlier
        // value.
        if (list == null || list.isEmpty()) {
            reportError("list is empty", 0);
            return;
        }
        adView = list.get(0);
        notifyLoaded();
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        notifyShown();
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        notifyClicked();
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        notifyClosed();
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        // noop
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        // noop
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        // noop
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // Render failures always carry the fixed code -10.
        reportError("onRenderFail", -10);
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        // noop: the exposure that follows reports the ad as shown.
    }

    @Override
    protected void loadAd(View containerView) {
        // FULL_WIDTH and AUTO_HEIGHT ask for full width and automatic height, as the SDK defines
        // these constants.
        nativeAd = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), appId, posId, this);
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 环境下可以自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());
        // Requests a single ad, which matches onADLoaded's use of only the first list entry.
        nativeAd.loadAD(1);

    }

    @Override
    protected boolean isRenderable() {
        return true;
    }

}
