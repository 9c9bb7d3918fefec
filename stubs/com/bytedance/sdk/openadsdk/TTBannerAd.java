/*
 * Stand-in for the Toutiao (Pangle CN) ad SDK, which no registry serves: called members only; the
 * ads are plain, see adnetworks.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTBannerAd {
    View getBannerView();

    void setBannerInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
