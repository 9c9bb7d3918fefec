/*
 * Stand-in for the GDT (Tencent) ad SDK, which no registry serves: called members only; the ads
 * are plain, see adnetworks.StandInAds.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import adnetworks.StandInAds;

/** Fetches a splash ad into the container at once; it closes on a tap of its skip text or after 5 s. */
public class SplashAD {
    private static final long SHOW_MS = 5000;

    /**
     * fetchDelay and both IDs are ignored and onADTick never fires in this stub; the SDK reports
     * the countdown through onADTick.
     */
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        StandInAds.post(() -> {
            if (StandInAds.failLoads()) {
                listener.onNoAD(new AdError(4011, "no ad in time"));
                return;
            }
            View ad = StandInAds.creative(activity, "GDT splash · skip");
            boolean[] done = new boolean[1];
            Runnable dismiss = () -> {
                if (done[0]) return;
                done[0] = true;
                container.removeView(ad);
                listener.onADDismissed();
            };
            ad.setOnClickListener(v -> {
                listener.onADClicked();
                dismiss.run();
            });
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            container.postDelayed(dismiss, SHOW_MS);
        });
    }
}
