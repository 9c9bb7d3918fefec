/*
 * Stand-in for the IronSource mediation SDK (demand-only API), which no registry serves: called
 * members only; the ads are plain full-screen dialogs, see adnetworks.StandInAds.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

import adnetworks.StandInAds;

/**
 * Each instance id loads on request and answers at once; a shown ad is used up. A rewarded video
 * earns its reward when it is closed after it ran StandInAds.REWARD_AFTER_MS.
 */
public class IronSource {
    public enum AD_UNIT {INTERSTITIAL, REWARDED_VIDEO}

    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyVideos = new HashSet<>();
    private static final Set<AD_UNIT> initialised = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener videoListener;

    /**
     * In this stub appKey is ignored, unlike the SDK, which needs it to start.
     */
    public static void initISDemandOnly(Activity activity, String appKey, AD_UNIT... adUnits) {
        StandInAds.track(activity);
        for (AD_UNIT unit : adUnits) initialised.add(unit);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(String instanceId) {
        StandInAds.post(() -> {
            ISDemandOnlyInterstitialListener l = interstitialListener;
            if (l == null) return;
            if (!initialised.contains(AD_UNIT.INTERSTITIAL) || StandInAds.failLoads()) {
                l.onInterstitialAdLoadFailed(instanceId, new IronSourceError(509, "no ads to show"));
                return;
            }
            readyInterstitials.add(instanceId);
            l.onInterstitialAdReady(instanceId);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        ISDemandOnlyInterstitialListener l = interstitialListener;
        if (l == null) return;
        boolean shown = readyInterstitials.remove(instanceId) && StandInAds.showFullScreen("IronSource", false, new StandInAds.FullScreenListener() {
            @Override
            public void onShown() {
                l.onInterstitialAdOpened(instanceId);
            }

            @Override
            public void onClosed(boolean completed) {
                l.onInterstitialAdClosed(instanceId);
            }
        });
        if (!shown) l.onInterstitialAdShowFailed(instanceId, new IronSourceError(510, "no ad to show"));
    }

    public static void loadISDemandOnlyRewardedVideo(String instanceId) {
        StandInAds.post(() -> {
            ISDemandOnlyRewardedVideoListener l = videoListener;
            if (l == null) return;
            if (!initialised.contains(AD_UNIT.REWARDED_VIDEO) || StandInAds.failLoads()) {
                l.onRewardedVideoAdLoadFailed(instanceId, new IronSourceError(509, "no ads to show"));
                return;
            }
            readyVideos.add(instanceId);
            l.onRewardedVideoAdLoadSuccess(instanceId);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        ISDemandOnlyRewardedVideoListener l = videoListener;
        if (l == null) return;
        boolean shown = readyVideos.remove(instanceId) && StandInAds.showFullScreen("IronSource video", true, new StandInAds.FullScreenListener() {
            @Override
            public void onShown() {
                l.onRewardedVideoAdOpened(instanceId);
            }

            @Override
            public void onClosed(boolean completed) {
                if (completed) l.onRewardedVideoAdRewarded(instanceId);
                l.onRewardedVideoAdClosed(instanceId);
            }
        });
        if (!shown) l.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(510, "no ad to show"));
    }
}
