/*
 * Stand-in for the Toutiao (Pangle CN) ad SDK, which no registry serves: called members only; the
 * ads are plain, see adnetworks.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
