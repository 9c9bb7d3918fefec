/*
 * Holds the app's ad placements and rules as one shared instance. App.onCreate calls init, which
 * records for ColoringAdHelper whether today is the install day. init also registers activity
 * callbacks, so IronSource initialise is called with each created activity, and when that call
 * answers true the interstitial and rewarded ads are preloaded. showBanner builds a new GDT banner
 * on every call and leaves destroying it to the caller.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceInitializer;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.business.color.draw.ad.ColoringAdHelper;
import com.minovex.library.base.DateUtil;

/** Starts the ad networks and holds the app's ad rules and placements. */
public class AdHelper {
    public static final String INTERSTITIAL = "inter01";
    public static final String REWARDED = "reward01";
    private static final String IRONSOURCE_APP_KEY = "pbn-ironsource";
    private static final String GDT_APP_ID = "pbn-gdt";
    private static final String GDT_BANNER_ID = "coloring-banner";
    /** A first-day user gets the interstitial after this many finished pictures. */
    private static final int FIRST_DAY_AD_AFTER = 3;
    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    /** IronSource starts with the first activity, then the ads are loaded. */
    public void init(Application app) {
        try {
            long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
            // If the package info cannot be read, the first-day flag is left as it was.
            ColoringAdHelper.setFirstDay(DateUtil.isToday(installed));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // initialize runs for every created activity, and preload follows only when it
                // answers true.
                if (IronSourceInitializer.initialize(activity, IRONSOURCE_APP_KEY)) preload();
            }

            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public void preload() {
        // New wrappers are made for both placements only to call isReady(true), and they are not
        // kept.
        new AdManager(INTERSTITIAL).isReady(true);
        new RewardAd(REWARDED).isReady(true);
    }

    /** Whether the interstitial is due after this many finished pictures. */
    public boolean shouldShow(int completedCount) {
        // Only the count decides the answer: 2 gives false, and 3 or more gives true.
        return completedCount >= FIRST_DAY_AD_AFTER;
    }

    /** Puts a banner into the container; the caller destroys it with its screen. */
    public BannerAdapterBase showBanner(Activity activity, ViewGroup container) {
        // Each call makes a new adapter, with a size config for this activity, and shows it in the
        // container at once.
        BannerAdapterBase banner = new GdtBannerAdapter(activity, GDT_APP_ID, GDT_BANNER_ID, new GdtBannerConfig(activity));
        banner.show(container);
        return banner;
    }
}
