/*
 * Routes the ironSource demand-only SDK's global interstitial and rewarded-video callbacks to
 * listeners registered per placement id. registerListeners installs one dispatcher of each kind
 * with the SDK. Each dispatcher looks up the event's placement id in a static map and forwards the
 * event, dropping it when no entry exists. The wrapper classes add entries with the set methods
 * and take them out with the remove methods. The maps are created on the first non-null put, and
 * each id holds at most one listener: the last one set.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.util.HashMap;

public class IronSourceListenerRegistry {

    /**
     * Placement id to listener; stays null until the first non-null put, so every reader checks
     * for null.
     */
    static HashMap<String, ISDemandOnlyInterstitialListener> interstitialListeners;
    /**
     * The dispatcher given to the SDK; once non-null it marks the interstitial side as installed.
     */
    static ISDemandOnlyInterstitialListener interstitialListener;

    /**
     * Can be called more than once: the ensure methods build and install a dispatcher only while
     * its field is still null.
     */
    public static void registerListeners(){
        ensureDefaultInterstitialListener();
        ensureDefaultRewardedListener();
    }

    /**
     * A non-null listener adds or replaces the entry, and null removes it. For example, put a then
     * L1, then a then L2, leaves L2; putting null for a then removes it.
     */
    private static void putInterstitialListener(String placementId, ISDemandOnlyInterstitialListener listener){
        if(listener != null) {
            if(interstitialListeners == null){
                interstitialListeners = new HashMap<>();
            }
            interstitialListeners.put(placementId, listener);
        }else if(interstitialListeners != null){
            interstitialListeners.remove(placementId);
        }
    }

    public static void setInterstitialListener(final String placementId, ISDemandOnlyInterstitialListener listener){
        putInterstitialListener(placementId, listener);
    }

    /**
     * Removes the placement's entry only while it is still this listener, so a later registration
     * for the same id stays.
     */
    public static void removeInterstitialListener(String placementId, ISDemandOnlyInterstitialListener listener){
        // Comparison is by reference. A missing id gives get a null result, which matches only a
        // null listener, and removing an id that is absent changes nothing.
        if(interstitialListeners != null && interstitialListeners.get(placementId) == listener) {
            interstitialListeners.remove(placementId);
        }
    }

    private static void ensureDefaultInterstitialListener(){
        // Guards against building and installing a second dispatcher.
        if(interstitialListener == null){
            interstitialListener = new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String placementId) {

                    // The map is read when each event arrives, so listeners set after the
                    // dispatcher was installed still receive events.
                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdReady(placementId);
                    }

                }

                @Override
                public void onInterstitialAdLoadFailed(String placementId, IronSourceError error) {

                    // Same lookup as the ready event; the error is passed on as given, including
                    // null.
                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdLoadFailed(placementId, error);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String placementId) {

                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdOpened(placementId);
                    }
                }

                @Override
                public void onInterstitialAdClosed(String placementId) {

                    // Close, open and click events follow the same lookup, and an id with no entry
                    // drops the event.
                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdClosed(placementId);
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String placementId, IronSourceError error) {

                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdShowFailed(placementId, error);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String placementId) {

                    ISDemandOnlyInterstitialListener listener = null;
                    if(interstitialListeners != null) {
                        listener = interstitialListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onInterstitialAdClicked(placementId);
                    }
                }
            };
            AdLog.log("[ironsource] setISDemandOnlyInterstitialListener");
            // Installed only on the first call, because the field is non-null afterwards.
            IronSource.setISDemandOnlyInterstitialListener(interstitialListener);

        }
    }

    /**
     * Rewarded-video counterpart of the interstitial map and dispatcher, with the same lazy
     * creation and null checks.
     */
    static HashMap<String, ISDemandOnlyRewardedVideoListener> rewardedVideoListeners;
    static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    /**
     * Same put and remove rules as putInterstitialListener.
     */
    private static void putRewardedListener(String placementId, ISDemandOnlyRewardedVideoListener listener){
        if(listener != null) {
            if(rewardedVideoListeners == null){
                rewardedVideoListeners = new HashMap<>();
            }
            rewardedVideoListeners.put(placementId, listener);
        }else if(rewardedVideoListeners != null){
            rewardedVideoListeners.remove(placementId);
        }
    }

    public static void setRewardedListener(String placementId, ISDemandOnlyRewardedVideoListener listener){
        putRewardedListener(placementId, listener);
    }

    /**
     * Same rule as removeInterstitialListener.
     */
    public static void removeRewardedListener(String placementId, ISDemandOnlyRewardedVideoListener listener){
        // Reference comparison, as in the interstitial removal.
        if(rewardedVideoListeners != null && rewardedVideoListeners.get(placementId) == listener) {
            rewardedVideoListeners.remove(placementId);
        }
    }

    private static void ensureDefaultRewardedListener(){
        // Builds and installs the rewarded dispatcher only once.
        if(rewardedVideoListener == null){
            rewardedVideoListener = new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoadFailed(String placementId, IronSourceError error) {

                    // Each rewarded event looks up its placement id when it arrives and forwards
                    // the error or id unchanged.
                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                       listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdLoadFailed(placementId, error);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened(String placementId) {

                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdOpened(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdLoadSuccess(String placementId) {

                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdLoadSuccess(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String placementId) {

                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdClosed(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String placementId, IronSourceError error) {

                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdShowFailed(placementId, error);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String placementId) {

                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdClicked(placementId);
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String placementId) {

                    // The reward event is routed like the rest; with no entry for the id, no
                    // reward reaches any wrapper.
                    ISDemandOnlyRewardedVideoListener listener = null;
                    if(rewardedVideoListeners != null) {
                        listener = rewardedVideoListeners.get(placementId);
                    }
                    if(listener != null) {
                        listener.onRewardedVideoAdRewarded(placementId);
                    }
                }
            };
            AdLog.log("[ironsource] setISDemandOnlyRewardedVideoListener");
            // Reached only on the first call, like the interstitial install.
            IronSource.setISDemandOnlyRewardedVideoListener(rewardedVideoListener);
        }
    }
}
