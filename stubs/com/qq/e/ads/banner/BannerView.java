/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import adnetworks.StandInAds;

public class BannerView extends FrameLayout {
    private BannerADListener listener;
    private boolean destroyed;

    /**
     * The size, app ID and placement ID are ignored in this stub, while the SDK uses the IDs to
     * request an ad for that placement.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandInAds.post(() -> {
            BannerADListener l = listener;
            if (destroyed || l == null) return;
            if (StandInAds.failLoads()) {
                l.onNoAD(new AdError(5004, "no ad"));
                return;
            }
            removeAllViews();
            addView(StandInAds.creative(getContext(), "GDT"), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (listener != null) listener.onADClicked();
            });
            l.onADReceiv();
            l.onADExposure();
        });
    }

    /** Seconds between new ads; 0: none. The stand-in loads only when asked. */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
