/*
 * Wraps one demand-only rewarded-video placement the same way the interstitial wrapper does,
 * relaying registry-forwarded SDK events to a RewardedAdListener. Loaded is the only event posted
 * through MainHandler; the others call the listener directly inside the SDK callback. load reports
 * an ad already available at once and otherwise asks the SDK for one. destroy clears the listener
 * before unregistering, so events and posted tasks that arrive later reach no one.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardedAdListener;
import com.minovex.adsdk.adsdk_lib.impl.util.MainHandler;

public class IronSourceRewardedVideo {
    String placementId = "";
    RewardedAdListener listener = null;
    /**
     * callbackSent is set when loaded is reported; load and the SDK's load-success event reset
     * both flags to false, and destroy sets destroyed.
     */
    boolean callbackSent = false;
    boolean destroyed = false;
    ISDemandOnlyRewardedVideoListener sdkListener;

    public IronSourceRewardedVideo(String placementId){
        this.placementId = placementId;
        applyListener(true);
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    private void applyListener(boolean enable){
        if(enable) {
            // Registration replaces any earlier instance's entry for this placement id.
            IronSourceListenerRegistry.setRewardedListener(placementId, sdkListener = new ISDemandOnlyRewardedVideoListener() {
                @Override
                public void onRewardedVideoAdLoadFailed(String placementId, final IronSourceError error) {
                    if(listener != null){
                        // A null error is reported as an empty message and code 0.
                        String errorReason = error == null ? "" : error.getErrorMessage();
                        int errorCode = error == null ? 0 : error.getErrorCode();
                        listener.onAdLoadFailed(errorReason, errorCode);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened(String placementId) {
                    if(listener != null){
                        listener.onAdShown();
                    }

                }

                @Override
                public void onRewardedVideoAdLoadSuccess(String s) {

                    // The flags are reset before reportLoaded marks the callback as sent.
                    callbackSent = false;
                    destroyed = false;
                    reportLoaded();

                }

                @Override
                public void onRewardedVideoAdClosed(String s) {
                    if(listener != null){
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
                    if(listener != null){
                        String errorReason = ironSourceError == null ? "" : ironSourceError.getErrorMessage();
                        int errorCode = ironSourceError == null ? 0 : ironSourceError.getErrorCode();
                        listener.onAdShowFailed(errorReason, errorCode);
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String s) {
                    if(listener != null){
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String s) {
                    if(listener != null){
                        listener.onAdRewarded();
                    }
                }
            });
        }else{
            IronSourceListenerRegistry.removeRewardedListener(placementId, sdkListener);
        }

    }

    // Reports the loaded ad to the listener on the handler thread.
    private void reportLoaded(){
        callbackSent = true;
        // With no listener at this moment, nothing is posted.
        if(listener != null) {
            MainHandler.post(new MainHandler.Callback() {
                @Override
                public void onHandler() {
                    // The field is read again when the task runs, so a destroy between posting and
                    // running suppresses the callback.
                    if (IronSourceRewardedVideo.this.listener != null) {
                        IronSourceRewardedVideo.this.listener.onAdLoaded();
                    }
                }
            });
        }

    }

    /**
     * Reports an ad that is already available; otherwise it asks the SDK for one, and loaded is
     * reported when the SDK fires its ready event.
     */
    public void load() {
        callbackSent = false;
        destroyed = false;
        // For example, an ad left over from an earlier load is reported without another SDK load
        // call.
        if(isReady()) {
            reportLoaded();
        } else {
            IronSource.loadISDemandOnlyRewardedVideo(placementId);
        }
    }

    public boolean isReady(){
        return IronSource.isISDemandOnlyRewardedVideoAvailable(placementId);
    }

    public void show(){
        // As with interstitials, show does nothing when no ad is available.
        if(isReady()){
            IronSource.showISDemandOnlyRewardedVideo(placementId);
        }
    }

    public void destroy() {
        // The listener is cleared first, so any event delivered before the entry is removed finds
        // a null listener and is dropped.
        listener = null;
        destroyed = true;
        applyListener(false);
    }
}
