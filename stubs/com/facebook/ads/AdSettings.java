/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

public class AdSettings {
    /** A device that gets test ads; the stand-in serves only plain ads anyway. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
