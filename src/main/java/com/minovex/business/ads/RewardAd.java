/*
 * Shows IronSource rewarded videos by placement. One video and its Listener are created lazily per
 * placement and shared by all RewardAd objects of that name. Before showing, show registers its
 * object in SHOWING. The Listener looks that object up by placement to mark it opened or rewarded,
 * then removes it on close and hands rewarded to its rewardCallback. cancelAd removes the entry
 * early, so a close reaches no one.
 */
package com.minovex.business.ads;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceRewardedVideo;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded video of a placement (such as "reward01"), over one IronSource instance per
 * placement. rewardCallback hears, when the ad closes, whether the user earned the reward.
 */
public class RewardAd {
    public interface RewardCallback {
        void onAdClosed(String adUnitId, Boolean rewarded);
    }

    /**
     * One video per placement; a video is never removed from this map.
     */
    private static final Map<String, IronSourceRewardedVideo> VIDEOS = new HashMap<>();
    /** The ad on screen for each placement, which hears its close. */
    private static final Map<String, RewardAd> SHOWING = new HashMap<>();

    public final String adUnitId;
    public RewardCallback rewardCallback;
    private boolean shown;
    private boolean rewarded;
    /**
     * Set by the Listener's onAdShown while this object is in SHOWING; only reset clears it.
     */
    private boolean opened;

    public RewardAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    private IronSourceRewardedVideo video() {
        IronSourceRewardedVideo video = VIDEOS.get(adUnitId);
        if (video == null) {
            video = new IronSourceRewardedVideo(adUnitId);
            video.setListener(new Listener(adUnitId));
            VIDEOS.put(adUnitId, video);
        }
        return video;
    }

    /** Whether a video is ready; with load, one is asked for when it is not. */
    public boolean isReady(boolean load) {
        IronSourceRewardedVideo video = video();
        if (video.isReady()) return true;
        if (load) video.load();
        return false;
    }

    /** Shows the video; true when it opened. A failed show closes it without reward at once. */
    public boolean show(Activity activity) {
        IronSourceRewardedVideo video = video();
        // A null activity or no ready video returns false without registering, so no callback
        // follows.
        if (activity == null || !video.isReady()) return false;
        rewarded = false;
        SHOWING.put(adUnitId, this);
        video.show();
        // If the show failed during video.show(), onAdShowFailed has already removed this entry
        // and called back with no reward, so the identity check fails. Otherwise the result
        // depends on whether onAdShown came during the call.
        return SHOWING.get(adUnitId) == this && opened;
    }

    /** Marks whether this ad's video was used; reset then asks for the next one. */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /** Makes the instance ready for the next request. */
    public void reset() {
        rewarded = false;
        opened = false;
        // A new video is asked for only after setShown(true), so a reset after an unused request
        // does not load again.
        if (shown) {
            shown = false;
            video().load();
        }
    }

    /** The placement's ad on screen is no longer heard: its close reaches no one. */
    public static void cancelAd(String adUnitId) {
        SHOWING.remove(adUnitId);
    }

    private static class Listener implements RewardedAdListener {
        private final String adUnitId;

        Listener(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdLoadFailed(String reason, int code) {
        }

        @Override
        public void onAdShown() {
            RewardAd ad = SHOWING.get(adUnitId);
            if (ad != null) ad.opened = true;
        }

        @Override
        public void onAdClosed() {
            // Removing the entry makes a second close or a late failure a no-op for this show.
            RewardAd ad = SHOWING.remove(adUnitId);
            if (ad != null && ad.rewardCallback != null) ad.rewardCallback.onAdClosed(adUnitId, ad.rewarded);
        }

        @Override
        public void onAdShowFailed(String reason, int code) {
            // A failed show is treated as a close, with rewarded still false from show.
            onAdClosed();
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdRewarded() {
            RewardAd ad = SHOWING.get(adUnitId);
            if (ad != null) ad.rewarded = true;
        }
    }
}
