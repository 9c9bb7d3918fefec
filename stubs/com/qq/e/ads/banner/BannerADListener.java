/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public interface BannerADListener {
    void onNoAD(AdError error);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
