/*
 * The callbacks that BannerAdapterBase and NativeAdapterBase raise, each only when a listener has
 * been set.
 */
package com.minovex.adsdk.adsdk_lib.impl.base;

/** What an ad adapter tells its user. */
public interface AdEventListener {
    void onLoaded();

    void onShown();

    void onClicked();

    void onClosed();

    void onError(String message, int code);
}
