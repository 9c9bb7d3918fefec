/*
 * Shows IronSource interstitials by placement name, keeping one Placement per name in a static map
 * so every AdManager and the static calls share the same ad. Each Placement is the listener of its
 * own ad. It records whether a show really started and holds the callback until the ad closes.
 * Closing always asks for the next ad.
 */
package com.minovex.business.ads;

import android.app.Activity;

import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceInterstitial;
import com.minovex.adsdk.adsdk_lib.impl.adapter.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

/** The app's interstitials, one IronSource instance per placement (such as "inter01"). */
public class AdManager {
    /** Runs once the interstitial was closed. */
    public interface AdCallback {
        void onAdClosed();
    }

    /**
     * Filled lazily by get and emptied only by release, so a placement keeps its ad and listener
     * for the life of the process unless released.
     */
    private static final Map<String, Placement> PLACEMENTS = new HashMap<>();
    private final String placement;

    public AdManager(String placement) {
        this.placement = placement;
    }

    /** Whether an ad is ready; with load, one is asked for when it is not. */
    public boolean isReady(boolean load) {
        Placement p = get(placement);
        // When load is true and nothing is ready, load is asked for and false is still returned;
        // the new ad is only seen on a later call.
        if (p.ad.isReady()) return true;
        if (load) p.ad.load();
        return false;
    }

    /**
     * Shows the placement's interstitial over the activity when one is ready, else asks for one;
     * true when it was shown. The callback runs after it closes.
     */
    public static boolean showInterstitial(Activity activity, String placement, String scene, AdCallback callback) {
        Placement p = get(placement);
        // A finishing or missing activity, or no ready ad, only triggers a load so a later call
        // can succeed.
        if (activity == null || activity.isFinishing() || !p.ad.isReady()) {
            p.ad.load();
            return false;
        }
        // shown is cleared before show() and read right after it, so true means onAdShown ran
        // during show(). Otherwise the callback is dropped and a later close reaches no one.
        p.shown = false;
        p.callback = callback;
        p.ad.show();
        if (!p.shown) p.callback = null;
        return p.shown;
    }

    public static void release(String placement) {
        // After release the next get builds a fresh instance for the name.
        Placement p = PLACEMENTS.remove(placement);
        if (p != null) p.ad.destroy();
    }

    private static Placement get(String placement) {
        Placement p = PLACEMENTS.get(placement);
        if (p == null) {
            p = new Placement(placement);
            PLACEMENTS.put(placement, p);
        }
        return p;
    }

    private static class Placement implements InterstitialAdListener {
        final IronSourceInterstitial ad;
        AdCallback callback;
        boolean shown;

        Placement(String placement) {
            ad = new IronSourceInterstitial(placement);
            ad.setListener(this);
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdLoadFailed(String reason, int code) {
        }

        @Override
        public void onAdShown() {
            shown = true;
        }

        @Override
        public void onAdClosed() {
            // The callback is taken and cleared before it runs, so it fires at most once per show,
            // and the next ad is requested first.
            AdCallback c = callback;
            callback = null;
            ad.load();
            if (c != null) c.onAdClosed();
        }

        @Override
        public void onAdShowFailed(String reason, int code) {
            shown = false;
        }

        @Override
        public void onAdClicked() {
        }
    }
}
