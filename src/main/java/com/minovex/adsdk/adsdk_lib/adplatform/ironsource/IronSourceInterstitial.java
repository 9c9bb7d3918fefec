/*
 * Wraps one demand-only interstitial placement and relays its SDK events to the app's
 * InterstitialAdListener. The constructor registers a per-placement listener with
 * IronSourceListenerRegistry, which forwards events for this id to it. load, isReady and show call
 * the static SDK methods with the placement id. Every callback reads the listener field at event
 * time, so setListener may be called after construction, and events before then are dropped.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.minovex.adsdk.adsdk_lib.impl.adapter.InterstitialAdListener;

public class IronSourceInterstitial {
    String placementId = "";
    InterstitialAdListener listener = null;
    /**
     * Kept so destroy can hand the same reference to the registry, which removes the entry only if
     * it still matches.
     */
    ISDemandOnlyInterstitialListener sdkListener;

    public IronSourceInterstitial(String placementId){
        this.placementId = placementId;
        // Registers at construction, so creating a second instance for the same id replaces the
        // first one's entry.
        applyListener(true);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    private void applyListener(boolean enable){
        if(enable) {
            IronSourceListenerRegistry.setInterstitialListener(placementId, sdkListener = new ISDemandOnlyInterstitialListener() {
                @Override
                public void onInterstitialAdReady(String s) {
                    if(listener != null){
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
                    if(listener != null){
                        // A null error is reported as an empty message and code 0.
                        String errorReason = ironSourceError == null ? "" : ironSourceError.getErrorMessage();
                        int errorCode = ironSourceError == null ? 0 : ironSourceError.getErrorCode();
                        listener.onAdLoadFailed(errorReason, errorCode);
                    }
                }

                @Override
                public void onInterstitialAdOpened(String s) {
                    if(listener != null){
                        listener.onAdShown();
                    }
                }

                @Override
                public void onInterstitialAdClosed(String s) {
                    if(listener != null){
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {
                    if(listener != null){
                        String errorReason = ironSourceError == null ? "" : ironSourceError.getErrorMessage();
                        // Same null handling as the load failure above.
                        int errorCode = ironSourceError == null ? 0 : ironSourceError.getErrorCode();
                        listener.onAdShowFailed(errorReason, errorCode);
                    }
                }

                @Override
                public void onInterstitialAdClicked(String s) {
                    if(listener != null){
                        listener.onAdClicked();
                    }
                }
            });
        }else{
            IronSourceListenerRegistry.removeInterstitialListener(placementId, sdkListener);
        }
    }

    public void load() {
        IronSource.loadISDemandOnlyInterstitial(placementId);
    }

    public boolean isReady(){
        return IronSource.isISDemandOnlyInterstitialReady(placementId);
    }

    public void show(){
        // When no ad is ready, show does nothing and no show-failed callback is sent.
        if(isReady()) {
            IronSource.showISDemandOnlyInterstitial(placementId);
        }
    }

    /**
     * Unregisters the placement unless a later instance took it over. The stored listener stays set
     * but no longer receives SDK events.
     */
    public void destroy() {
        applyListener(false);
    }
}
