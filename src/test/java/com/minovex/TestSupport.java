/*
 * Shared helpers for Robolectric tests. They start the local content server, put the app's static
 * singletons and caches back to a known state between tests, answer a storage permission request,
 * open the main screen, register a browser and poll the main looper until a condition holds.
 * Private static fields are reached by name through reflection, so a renamed field fails at run
 * time with NoSuchFieldException rather than at compile time.
 */
package com.minovex;

import com.minovex.adsdk.adsdk_lib.adplatform.PlatformInitTracker;
import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceInitializer;
import com.minovex.data.colorrepo.CategoryCache;
import com.minovex.data.colorrepo.ColorImageRepo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import android.support.v4.app.Fragment;

import com.karumi.dexter.DexterActivity;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.library.bonus.BonusManager;
import com.minovex.business.main.MainActivity;
import com.minovex.library.base.PrefUtil;
import com.shuzizitianse.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adnetworks.StandInAds;
import contentserver.ContentServer;

/** What the tests share: the content stand-in, fresh singletons, waiting for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the content stand-in at AppConfig.baseUrl, once per JVM. */
    public static void startContentServer() throws Exception {
        // The stubs/content folder is resolved against the working directory, so the tests must
        // run where that folder exists.
        ContentServer.ensureStarted(AppConfig.baseUrl, new File("stubs/content"));
    }

    /** Forgets the app's singletons, so that a test starts with an empty database and caches. */
    public static void resetSingletons() throws Exception {
        // Clearing these fields drops the repository and cache instances held over from earlier
        // tests.
        setStatic(ColorImageRepo.class, "instance", null);
        setStatic(CategoryCache.class, "instance", null);
        // The IronSource init state gets a new, empty tracker rather than null.
        setStatic(IronSourceInitializer.class, "sdkPlatform", new PlatformInitTracker());
        // Ad placements, reward videos, showing flags and the SDK's ready lists are emptied in
        // place, because clearStatic clears the existing collection rather than replacing it.
        clearStatic(com.minovex.business.ads.AdManager.class, "PLACEMENTS");
        clearStatic(com.minovex.business.ads.RewardAd.class, "VIDEOS");
        clearStatic(com.minovex.business.ads.RewardAd.class, "SHOWING");
        clearStatic(com.ironsource.mediationsdk.IronSource.class, "readyInterstitials");
        clearStatic(com.ironsource.mediationsdk.IronSource.class, "readyVideos");
        // Turns off StandInAds' failing loads, so a test that made loads fail cannot carry that
        // into the next one.
        StandInAds.setFailLoads(false);
        // BonusManager keeps its instance, and only its private bonuses map is emptied.
        Field bonuses = BonusManager.class.getDeclaredField("bonuses");
        bonuses.setAccessible(true);
        ((Map<?, ?>) bonuses.get(BonusManager.getInstance())).clear();
        // Empties BillingClient's OWNED collection and sets its approveNext flag to false.
        clearStatic(com.android.billingclient.api.BillingClient.class, "OWNED");
        setStatic(com.android.billingclient.api.BillingClient.class, "approveNext", false);
        // The install's A/B groups, which the app draws at random, are "b" unless a test says.
        for (String key : new String[]{"ab_group", "ab_daily_group", "ab_tiktok_share_group", "ab_tiktok_banner_group"}) {
            // Fixed groups make the app's branching repeatable. A test that wants another group
            // overwrites the key after this call.
            PrefUtil.putString(key, "b");
        }
    }

    /**
     * The field must be static and hold a Map or some other Collection. Anything else throws
     * ClassCastException, and null throws NullPointerException.
     */
    public static void clearStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        Object v = f.get(null);
        if (v instanceof Map) ((Map<?, ?>) v).clear();
        else ((Collection<?>) v).clear();
    }

    /**
     * Works only on static fields, since the target object passed is null; setAccessible lets it
     * reach private ones.
     */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Answers the storage permission request that Dexter started from the host: the user grants
     * it, and Dexter's own screen runs as Android would run it.
     */
    public static void grantStoragePermission(Activity host) {
        // The grant is made on the application's shadow before Dexter's activity is built, so that
        // activity finds the permission already held.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs pending main-thread work, so any activity start that Dexter posted is recorded on
        // the host.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Activities the host started before the request are taken off the queue and discarded.
        while (intent != null && !DexterActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(host).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("no permission request");
        // setup runs Dexter's activity up to visible and destroy ends it; the idle that follows
        // delivers the callbacks it posted to the main looper.
        Robolectric.buildActivity(DexterActivity.class, intent).setup().destroy();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The main screen after consent, once the library shows the categories. The update was
     * offered earlier today, so its dialog stays away.
     */
    public static ActivityController<MainActivity> startMain() throws Exception {
        // Marks consent as already shown, so the main screen opens without the consent screen
        // first.
        GdprHelper.markGdprShown();
        // Stamping the update prompt with the current time counts as having offered it today.
        PrefUtil.putLong("update_showed_timestamp", System.currentTimeMillis());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the pager on each looper pass, because returning sooner would leave the library
        // still empty.
        waitFor(() -> controller.get().findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        return controller;
    }

    /** A browser is installed that opens the link. */
    public static void registerBrowser(Activity activity, String link) {
        // Robolectric's package manager resolves only the intents registered with it. Without this
        // entry, an ACTION_VIEW for the link finds no activity, and the match is on the exact Uri.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // An empty ApplicationInfo is attached, so the resolved activity's applicationInfo is not
        // null.
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
    }

    /** The library's gallery of the category shown, once it is made. */
    public static LibraryGalleryFragment libraryGallery(MainActivity main) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds page 0 of vp_main. That page must already exist, or the next line throws
        // NullPointerException.
        Fragment library = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":0");
        for (Fragment f : library.getChildFragmentManager().getFragments()) {
            // Returns the first child gallery whose user-visible hint is set, or null if none has
            // it yet.
            if (f instanceof LibraryGalleryFragment && f.getUserVisibleHint()) return (LibraryGalleryFragment) f;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, so both idling and sleeping count toward the ten
        // seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            // A short real sleep lets background threads make progress before the next check.
            Thread.sleep(10);
        }
        // One more pass runs the work posted by whatever made the condition true, for example a
        // callback queued just after a view became visible.
        ShadowLooper.idleMainLooper();
    }
}
