/*
 * Drives each banner, native and splash adapter of the Facebook, GDT and Toutiao integrations
 * through its network's SDK on the test classpath. Each test checks the exact, ordered list of
 * events the adapter forwards to its AdEventListener for a load, a click, a close or a failed
 * load. Every action goes through run, which idles the main looper so callbacks posted by the SDK
 * arrive before the list is read.
 */
package com.minovex.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.TestSupport;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBannerAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookBannerConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.facebook.FacebookNativeAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtBannerConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtNativeAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.gdt.GdtSplashAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TtBannerAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TtBannerConfig;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TtNativeAdapter;
import com.minovex.adsdk.adsdk_lib.adplatform.toutiao.TtSplashAdapter;
import com.minovex.adsdk.adsdk_lib.impl.base.AdEventListener;
import com.minovex.adsdk.adsdk_lib.impl.base.BannerAdapterBase;
import com.minovex.adsdk.adsdk_lib.impl.base.NativeAdapterBase;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adnetworks.StandInAds;

import static org.junit.Assert.assertEquals;

/** Each adapter through its network's stand-in: what it forwards to its listener. */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {
    /**
     * Filled by recorder in call order and cleared by run before each action, so every assert sees
     * only that action's events.
     */
    private final List<String> events = new ArrayList<>();
    private final AdEventListener recorder = new AdEventListener() {
        public void onLoaded() { events.add("loaded"); }
        public void onShown() { events.add("shown"); }
        public void onClicked() { events.add("clicked"); }
        public void onClosed() { events.add("closed"); }
        // The message and code are dropped, because the tests only check that one error was
        // reported.
        public void onError(String message, int code) { events.add("error"); }
    };
    private Activity activity;
    private FrameLayout container;
    private FrameLayout splashArea;

    @Before
    public void setUp() throws Exception {
        // Resets StandInAds' fail flag and the other static ad state, so an earlier failing test
        // cannot turn loads here into errors.
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        container = new FrameLayout(activity);
        splashArea = new FrameLayout(activity);
        // The splash area gets R.id.adSplash, so looking up that id in this activity finds this
        // view.
        splashArea.setId(R.id.adSplash);
        root.addView(container);
        root.addView(splashArea);
        // The container and the splash area sit side by side in one LinearLayout set as the
        // content, so views added to them are attached to the activity's window.
        activity.setContentView(root);
    }

    private List<String> run(Runnable action) {
        events.clear();
        action.run();
        ShadowLooper.idleMainLooper();
        // Returns a copy, because events is cleared by the next run.
        return new ArrayList<>(events);
    }

    /**
     * Follows child indexes down from the group. For example, child(container, 0, 1) is the second
     * child of the container's first child. A step through a view that is not a ViewGroup throws
     * ClassCastException.
     */
    private View child(ViewGroup group, int... path) {
        View v = group;
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    @Test
    public void bannersLoadShowAndReportClicksAndClose() {
        BannerAdapterBase fb = new FacebookBannerAdapter(activity, "fb", new FacebookBannerConfig(activity));
        fb.setListener(recorder);
        // Facebook's banner reports loaded but no shown event when displayed.
        assertEquals(Arrays.asList("loaded"), run(() -> fb.show(container)));
        assertEquals(Arrays.asList("clicked"), run(() -> child(container, 0).performClick()));

        BannerAdapterBase gdt = new GdtBannerAdapter(activity, "app", "pos", new GdtBannerConfig(activity));
        gdt.setListener(recorder);
        // GDT's banner reports both events, loaded before shown.
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> gdt.show(container)));
        assertEquals(Arrays.asList("clicked"), run(() -> child(container, 0).performClick()));

        TtBannerAdapter tt = new TtBannerAdapter(activity, "code", new TtBannerConfig(activity));
        // With the close button on, Toutiao's banner becomes a wrapper: its first child is the ad
        // and its second the close button, as the two paths below use.
        tt.setCloseButtonEnabled(true);
        tt.setListener(recorder);
        assertEquals(Arrays.asList("loaded"), run(() -> tt.show(container)));
        assertEquals(Arrays.asList("clicked"), run(() -> child(container, 0, 0).performClick()));
        // The close button reports closed and no click.
        assertEquals(Arrays.asList("closed"), run(() -> child(container, 0, 1).performClick()));
    }

    @Test
    public void nativeAdsLoadRenderAndReportClicks() {
        FacebookNativeAdapter fb = new FacebookNativeAdapter(activity, "fbn", R.layout.ad_native_fb);
        fb.setListener(recorder);
        // refresh loads an ad and renders the native layout into the container, and its title text
        // comes from the network's ad.
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> fb.refresh(container)));
        assertEquals("Stand-in advertiser", ((TextView) container.findViewById(R.id.adTitleTv)).getText().toString());
        // Clicking the action button reports the click, and the adapter then loads and shows a new
        // ad, which gives three events.
        assertEquals(Arrays.asList("clicked", "loaded", "shown"), run(() -> container.findViewById(R.id.adBtn).performClick()));

        GdtNativeAdapter gdt = new GdtNativeAdapter(activity, "app", "pos");
        gdt.setListener(recorder);
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> gdt.show(container)));
        // GDT's native ad view is the container's first child.
        assertEquals(Arrays.asList("clicked"), run(() -> child(container, 0).performClick()));

        TtNativeAdapter tt = new TtNativeAdapter(activity, "feed", "code");
        tt.setListener(recorder);
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> tt.show(container)));
        assertEquals("Stand-in ad", ((TextView) container.findViewById(R.id.adTitleTv)).getText().toString());
        assertEquals(Arrays.asList("clicked"), run(() -> container.findViewById(R.id.adBtn).performClick()));
        // After destroy the adapter can show again, loading a new ad rather than failing.
        tt.destroy();
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> tt.show(container)));
    }

    @Test
    public void splashesShowAndCloseWhenSkippedOrTapped() {
        GdtSplashAdapter gdt = new GdtSplashAdapter(() -> activity, activity, "app", "pos");
        gdt.setListener(recorder);
        // GDT's splash reports nothing while appearing, yet it adds its single view to the splash
        // area.
        assertEquals(Arrays.asList(), run(() -> gdt.show(splashArea)));
        assertEquals(1, splashArea.getChildCount());
        // A tap reports clicked and then closed, because tapping ends the splash.
        assertEquals(Arrays.asList("clicked", "closed"), run(() -> child(splashArea, 0).performClick()));

        TtSplashAdapter tt = new TtSplashAdapter(activity, "code");
        tt.setListener(recorder);
        assertEquals(Arrays.asList("loaded", "shown"), run(() -> tt.show(splashArea)));
        // The second child of Toutiao's splash view closes it without a click, and the view leaves
        // the splash area.
        assertEquals(Arrays.asList("closed"), run(() -> child(splashArea, 0, 1).performClick()));
        assertEquals(0, splashArea.getChildCount());
    }

    @Test
    public void everyAdapterReportsAFailedLoad() {
        // From here on, every load in every network fails.
        StandInAds.setFailLoads(true);
        List<Runnable> loads = new ArrayList<>();
        BannerAdapterBase[] banners = {
                new FacebookBannerAdapter(activity, "fb", new FacebookBannerConfig(activity)),
                new GdtBannerAdapter(activity, "app", "pos", new GdtBannerConfig(activity)),
                new TtBannerAdapter(activity, "code", new TtBannerConfig(activity))};
        for (BannerAdapterBase b : banners) {
            b.setListener(recorder);
            // The enhanced-for variable is effectively final, so each lambda keeps its own
            // adapter.
            loads.add(() -> b.show(container));
        }
        NativeAdapterBase[] natives = {new FacebookNativeAdapter(activity, "fbn", R.layout.ad_native_fb),
                new GdtNativeAdapter(activity, "app", "pos"), new TtNativeAdapter(activity, "feed", "code"),
                new GdtSplashAdapter(() -> activity, activity, "app", "pos"), new TtSplashAdapter(activity, "code")};
        for (NativeAdapterBase n : natives) {
            n.setListener(recorder);
            loads.add(() -> n.showAd(splashArea, "id"));
        }
        // Each load must report exactly one error and nothing else, for example no loaded event
        // before it.
        for (Runnable load : loads) assertEquals(Arrays.asList("error"), run(load));
    }
}
