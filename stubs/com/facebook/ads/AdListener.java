/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
