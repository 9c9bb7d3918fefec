/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import adnetworks.StandInAds;

/** A finished ad view; render() draws it and reports the outcome. */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked(this));
    }

    public void render() {
        removeAllViews();
        // Always 300 px high here, whatever ADSize asked, unlike the SDK, which sizes the ad from
        // it.
        addView(StandInAds.creative(getContext(), "GDT"), new LayoutParams(LayoutParams.MATCH_PARENT, 300));
        StandInAds.post(() -> {
            listener.onRenderSuccess(this);
            listener.onADExposure(this);
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
