/*
 * Tests the app's interstitial and rewarded flows from a plain activity. It covers the exit
 * interstitial and its callback, the enter interstitial held back on the install day until
 * pictures are finished, and the result codes of the rewarded unlock controller. It also covers
 * IronSource video objects that share a placement. An ad on screen appears as a Dialog, so tests
 * read and dismiss it through ShadowDialog.
 */
package com.minovex.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.minovex.TestSupport;
import com.minovex.adsdk.adsdk_lib.adplatform.ironsource.IronSourceRewardedVideo;
import com.minovex.adsdk.adsdk_lib.impl.adapter.RewardedAdListener;
import com.minovex.business.ads.AdHelper;
import com.minovex.business.ads.AdManager;
import com.minovex.business.color.draw.ad.ColoringAdHelper;
import com.minovex.business.color.draw.ad.EnterColoringAd;
import com.minovex.business.color.draw.ad.ExitColoringAd;
import com.minovex.business.library.reward.RewardAdController;
import com.minovex.business.library.reward.RewardAdControllerImpl;
import com.minovex.data.colorrepo.ColorImageRepo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adnetworks.StandInAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's interstitial and rewarded ad, started as the app starts its networks. */
@RunWith(RobolectricTestRunner.class)
public class AdFlowsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the work posted during the reset and the activity's creation before any test checks
        // ad readiness.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exitInterstitialRunsItsCallbackAfterItCloses() {
        // The inter01 placement must already be loaded for the exit ad to show.
        assertTrue(new AdManager("inter01").isReady(false));
        boolean[] closed = {false};
        ExitColoringAd exit = new ExitColoringAd(activity);
        assertTrue(exit.showExitAdAndRecord(() -> closed[0] = true));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The callback waits for the ad to close and does not run when the ad appears.
        assertFalse(closed[0]);
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(closed[0]);
        assertTrue(exit.getShown());
        // After closing, the placement is loaded again for its next use.
        assertTrue(new AdManager("inter01").isReady(false));
    }

    @Test
    public void onInstallDayTheEnterInterstitialWaitsForFinishedPictures() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Records the install as happening now, so AdHelper's init sees today as the install day.
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(activity.getPackageManager()).installPackage(info);
        AdHelper.getInstance().init(activity.getApplication());
        // Forgets earlier dialogs, so getLatestDialog reports only what this test opens.
        ShadowDialog.reset();
        assertFalse(EnterColoringAd.showEnterAd(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // Three finished pictures are enough for the enter ad to show on the install day.
        for (int i = 0; i < 3; i++) ColoringAdHelper.recordCompletedColor();
        assertTrue(EnterColoringAd.showEnterAd(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rewardedUnlockAnswersItsCodes() throws Exception {
        List<Integer> codes = new ArrayList<>();
        RewardAdController controller = RewardAdControllerImpl.create();
        controller.setActivity(activity);
        controller.setCallback(codes::add);

        // Two requests go in back to back, before any dialog is up.
        controller.showReward("p2");
        controller.showReward("p9");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Advances the main looper by the time after which StandInAds grants the reward, so the
        // dismiss below counts as a watched ad.
        ShadowLooper.idleMainLooper(StandInAds.REWARD_AFTER_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.waitFor(() -> codes.size() == 2);
        // The watched ad unlocked p2, which now has stored extra data.
        assertNotNull(ColorImageRepo.getInstance().loadImgExtra("p2"));

        controller.showReward("p2");
        TestSupport.waitFor(() -> codes.size() == 3);

        controller.showReward("p5");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // Loads fail from now on, so nothing replaces the ad that is closed next.
        StandInAds.setFailLoads(true);
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.waitFor(() -> codes.size() == 4);
        // p5's ad closes before its reward time and answers 4, and p5 stays locked.
        assertNull(ColorImageRepo.getInstance().loadImgExtra("p5"));

        controller.showReward("p6");
        // With loads failing, p6 answers 3.
        TestSupport.waitFor(() -> codes.size() == 5);
        // The full trace: 5 and 1 from the back-to-back p2 and p9, 1 for p2 again, 4 for p5 and 3
        // for p6.
        assertEquals(Arrays.asList(5, 1, 1, 4, 3), codes);
    }

    @Test
    public void aLaterVideoObjectForAPlacementStillHearsItsAdAfterTheFirstIsDestroyed() {
        List<String> events = new ArrayList<>();
        IronSourceRewardedVideo first = new IronSourceRewardedVideo("reward09");
        IronSourceRewardedVideo second = new IronSourceRewardedVideo("reward09");
        second.setListener(new RewardedAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed(String reason, int code) { events.add("failed"); }
            public void onAdShown() { }
            public void onAdClosed() { }
            public void onAdShowFailed(String reason, int code) { }
            public void onAdClicked() { }
            public void onAdRewarded() { }
        });
        // Destroying the first object must not cut the second, which shares its placement, off
        // from the placement's load events.
        first.destroy();
        second.load();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("loaded"), events);
    }
}
