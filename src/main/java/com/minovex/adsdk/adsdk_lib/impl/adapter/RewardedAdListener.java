/*
 * The interstitial callbacks plus onAdRewarded, which tells the caller the user earned the reward.
 */
package com.minovex.adsdk.adsdk_lib.impl.adapter;

public interface RewardedAdListener {
    void onAdLoaded();

    void onAdLoadFailed(String reason, int code);

    void onAdShown();

    void onAdClosed();

    void onAdShowFailed(String reason, int code);

    void onAdClicked();

    void onAdRewarded();
}
