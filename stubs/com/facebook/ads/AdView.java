/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import adnetworks.StandInAds;

public class AdView extends RelativeLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    /**
     * In this stub placementId and adSize are ignored, unlike the SDK, which requests ads for that
     * placement at that size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        StandInAds.post(() -> {
            AdListener l = listener;
            if (destroyed || l == null) return;
            if (StandInAds.failLoads()) {
                l.onError(this, AdError.NO_FILL);
                return;
            }
            removeAllViews();
            addView(StandInAds.creative(getContext(), "Facebook"), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(this);
            });
            l.onAdLoaded(this);
            l.onLoggingImpression(this);
        });
    }

    /** Stops loading new ads into the view; the stand-in loads only when asked. */
    public void disableAutoRefresh() {
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
