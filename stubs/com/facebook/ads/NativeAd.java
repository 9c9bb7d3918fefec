/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import adnetworks.StandInAds;

public class NativeAd implements Ad {
    private final Context context;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /**
     * In this stub placementId is ignored, unlike the SDK, which loads ads for that placement.
     */
    public NativeAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        StandInAds.post(() -> {
            NativeAdListener l = listener;
            if (destroyed || l == null) return;
            if (StandInAds.failLoads()) {
                l.onError(this, AdError.NO_FILL);
                return;
            }
            loaded = true;
            l.onAdLoaded(this);
            l.onMediaDownloaded(this);
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdvertiserName() {
        return "Stand-in advertiser";
    }

    public String getAdBodyText() {
        return "A plain stand-in ad.";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerViewForInteraction(view, mediaView, clickableViews);
        adIconView.addView(StandInAds.creative(context, "icon"));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        mediaView.removeAllViews();
        mediaView.addView(StandInAds.creative(context, "Facebook"),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (View v : clickableViews) {
            v.setOnClickListener(c -> {
                if (listener != null) listener.onAdClicked(this);
            });
        }
        StandInAds.post(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
    }
}
