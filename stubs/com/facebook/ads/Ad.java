/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
