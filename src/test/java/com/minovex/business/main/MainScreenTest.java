/*
 * Robolectric tests of the first-run consent flow, MainActivity's tabs, and the library tab's
 * category strip and picture grid, including load failure, offline start, locked pictures, the
 * packs popup and deeplinks. startMain here also waits until the library gallery fragment has a
 * view and its grid shows two cells, so tests can tap cells directly. Network failure is produced
 * by reaching into ColorImageRepo's private httpClient through reflection and replacing it with a
 * copy whose interceptor throws IOException. Started activities are read from the shadow's queue,
 * and openedColoring drains that queue past unrelated Intents such as the permission request.
 */
package com.minovex.business.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.TestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.gdpr.GdprHelper;
import com.minovex.business.library.bonus.BonusManager;
import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.business.packs.widget.PackItemViewHolder;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.pack.PackInfo;
import com.minovex.data.pack.PackRepository;
import com.minovex.common.analyze.AnalyticsSdk;
import com.minovex.data.colorrepo.CategoryCache;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.library.base.PrefUtil;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import adnetworks.StandInAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen's tabs and the library tab, run against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
    }

    /** The main screen after consent, with the library's categories loaded. */
    private void startMain() throws Exception {
        controller = TestSupport.startMain();
        main = controller.get();
        // gallery() is checked first because calling getView() on a null fragment would throw.
        TestSupport.waitFor(() -> gallery() != null && gallery().getView() != null && grid().getChildCount() == 2);
    }

    private LibraryGalleryFragment gallery() {
        return TestSupport.libraryGallery(main);
    }

    private RecyclerView grid() {
        // Valid only after startMain's wait, since getView() is null until the fragment's view
        // exists.
        return gallery().getView().findViewById(R.id.rv_gallery);
    }

    /** Waits for the storage permission request, then the user grants it. */
    private void grantStorage() throws Exception {
        // The first started activity is taken to be the storage permission request;
        // grantStoragePermission answers it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        TestSupport.grantStoragePermission(main);
    }

    private Intent openedColoring() {
        // getNextStartedActivity removes each Intent, so the loop discards non-coloring ones and
        // returns null once the queue is empty, which
        // lockedPictureOpenedElsewhereShowsTheUpgradeDialog relies on.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent != null && !ColorDrawActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void firstRunShowsConsentThenTheMainScreen() {
        // On a first run no consent is stored, so MainActivity finishes at once and starts
        // GdprActivity instead.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GdprActivity.class.getName(), next.getComponent().getClassName());

        GdprActivity consent = Robolectric.buildActivity(GdprActivity.class, next).setup().get();
        // Accepting enables analytics, stores the accepted state and the shown flag, and starts
        // MainActivity.
        consent.findViewById(R.id.cv_accept).performClick();
        assertTrue(AnalyticsSdk.isEnabled());
        assertEquals(GdprHelper.STATE_ACCEPTED, GdprHelper.getUserState());
        assertTrue(PrefUtil.getBoolean("pref_key_gdpr_showed", false));
        Intent main = shadowOf(consent).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Built from the Intent that consent started, this MainActivity stays open and shows four
        // tabs.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.ll_tabs)).getChildCount());
    }

    @Test
    public void libraryShowsVisibleCategoriesAndTheirPictures() throws Exception {
        startMain();
        // The first child of tableLayout is the strip that holds one view per category.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tableLayout)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Animals", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Flowers", ((TextView) strip.getChildAt(1)).getText().toString());
        // p1 is free, p2 (access 10) shows its lock.
        assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.v_lock).getVisibility());
        assertEquals(View.VISIBLE, grid().getChildAt(1).findViewById(R.id.v_lock).getVisibility());
    }

    @Test
    public void whenTheServerCannotBeReachedTheLibraryOffersARetry() throws Exception {
        ColorImageRepo repo = ColorImageRepo.getInstance();
        // httpClient is private, so reflection is the only way to swap the client under the
        // repository.
        java.lang.reflect.Field client = ColorImageRepo.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        // init runs first so the field holds a working client to copy, and to restore later.
        repo.init();
        okhttp3.OkHttpClient working = (okhttp3.OkHttpClient) client.get(repo);
        // newBuilder keeps the working client's settings and adds an interceptor that fails every
        // request before it reaches the network.
        client.set(repo, working.newBuilder().addInterceptor(chain -> {
            throw new java.io.IOException("no network");
        }).build());
        // Marking consent as shown keeps MainActivity open instead of redirecting it to
        // GdprActivity.
        GdprHelper.markGdprShown();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> main.findViewById(R.id.btn_try_again) != null);
        // While the retry view is shown, the category pager is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.viewPager).getVisibility());
        assertEquals(main.getString(R.string.pbn_err_msg_load_failed),
                ((TextView) main.findViewById(R.id.tv_retry_tips)).getText().toString());

        // The working client is put back before the retry, so the second load succeeds and the
        // retry button leaves the hierarchy.
        client.set(repo, working);
        main.findViewById(R.id.btn_try_again).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        assertEquals(null, main.findViewById(R.id.btn_try_again));
    }

    @Test
    public void offlineTheCategoriesStoredEarlierStayShown() throws Exception {
        startMain();
        // The first activity is destroyed only after the categories have loaded once.
        controller.pause().stop().destroy();
        // Setting CategoryCache's static instance to null makes the next start create a fresh
        // cache instead of reusing the old object.
        TestSupport.setStatic(CategoryCache.class, "instance", null);
        ColorImageRepo repo = ColorImageRepo.getInstance();
        java.lang.reflect.Field client = ColorImageRepo.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        // No init call here: startMain has already set the field, so its client is copied with the
        // failing interceptor added.
        client.set(repo, ((okhttp3.OkHttpClient) client.get(repo)).newBuilder().addInterceptor(chain -> {
            throw new java.io.IOException("no network");
        }).build());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored list and the server's failure both arrive before the main thread runs again.
        Thread.sleep(500);
        TestSupport.waitFor(() -> main.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        // After the pager appears, the extra sleep and idle let a late failure callback run; the
        // pager must still be visible afterwards.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPager).getVisibility());
        assertEquals(null, main.findViewById(R.id.btn_try_again));
    }

    @Test
    public void tappingAPictureOpensTheColoringScreenWithItsId() throws Exception {
        startMain();
        // Cell 0 is p1, the free picture.
        grid().getChildAt(0).performClick();
        grantStorage();
        // The coloring screen opens only after the permission is granted, so the queue is polled
        // again.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("p1", openedColoring().getStringExtra("id"));
    }

    @Test
    public void lockedPictureOpensAfterTheRewardedAd() throws Exception {
        startMain();
        // Cell 1 is the locked p2; tapping it shows a dialog instead of opening.
        grid().getChildAt(1).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Advances the main looper by StandInAds.REWARD_AFTER_MS so the rewarded ad's reward is
        // delivered.
        ShadowLooper.idleMainLooper(StandInAds.REWARD_AFTER_MS, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().dismiss();
        // The test takes extra data for p2 appearing in the repository as the sign that the unlock
        // has been stored.
        TestSupport.waitFor(() -> ColorImageRepo.getInstance().loadImgExtra("p2") != null);
        grantStorage();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("p2", openedColoring().getStringExtra("id"));
    }

    @Test
    public void lockedPictureOpenedElsewhereShowsTheUpgradeDialog() throws Exception {
        startMain();
        // Calls checkAndOpenImage directly instead of tapping the cell, passing p2's database row,
        // the cell's image view, the id and its category.
        gallery().checkAndOpenImage(1, ColorImageRepo.getInstance().getDatabase().imgDao().get("p2"),
                grid().getChildAt(1).findViewById(R.id.iv_image), "p2", "animals");
        grantStorage();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.pbn_upgrade_locked),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No coloring Intent is left in the queue, so the locked picture was not opened.
        assertEquals(null, openedColoring());
    }

    @Test
    public void giftBannerSwitchesToTheDailyTabAndPagesHearIt() throws Exception {
        startMain();
        // Analytics is enabled and the log cleared so that only log lines from this tap are found.
        GdprHelper.setAnalyticsEnabled(true);
        ShadowLog.clear();
        // The gift page is the parent of container_l inside the banner.
        View giftPage = (View) main.findViewById(R.id.bannerLayout).findViewById(R.id.container_l).getParent();
        giftPage.performClick();
        // Lets the posted page switch run before reading the current page.
        ShadowLooper.idleMainLooper();
        assertEquals(1, main.getCurrentPage());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        assertTrue(((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(1).isSelected());
        // The library page logs onSetPrimary false when it stops being the primary page.
        assertTrue(logged("LibraryFragment", "onSetPrimary false"));
        assertTrue(logged("Analytics", "show_daily_page"));
    }

    @Test
    public void packsPopupOpensThePacksScreenWhereOnlyEarnedPacksOpen() throws Exception {
        startMain();
        // Marks p1 as state 2 through the record repository before the popup is offered.
        ColorRecordRepository.updateState(main, "p1", 2);
        // The popup is offered when the library page comes back to the front.
        controller.pause().resume();
        ShadowApplication app = shadowOf(main.getApplication());
        // The popup comes from the application's shadow, not the activity's.
        TestSupport.waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        // The popup's picture (p1, from the packs list) leaves the library's row as it was.
        assertEquals(2, ColorImageRepo.getInstance().getDatabase().imgDao().get("p1").getState());
        View popup = app.getLatestPopupWindow().getContentView();
        // The popup reports two packs, matching the two rows on the packs screen.
        assertEquals("2 packs to colour", ((TextView) popup.findViewById(R.id.tv_tip)).getText().toString());
        popup.performClick();
        Intent packs = shadowOf(main).getNextStartedActivity();
        assertEquals(JigsawActivity.class.getName(), packs.getComponent().getClassName());

        JigsawActivity screen = Robolectric.buildActivity(JigsawActivity.class, packs).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_packs);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        // Row 0 is locked: the lock shows, the tip asks for three pictures and the video badge is
        // hidden.
        View locked = list.getChildAt(0);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.v_lock).getVisibility());
        assertEquals("Colour 3 pictures to unlock", ((TextView) locked.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals(View.GONE, locked.findViewById(R.id.v_video).getVisibility());
        // The holder is bound again, as the list reuses it: first to p3 unlocked (the video
        // badge shows), then to a locked pack whose picture the server lacks.
        PackItemViewHolder views = new PackItemViewHolder(locked);
        PackInfo p3 = PackRepository.getInstance().getPackList().get(0);
        // With the flag false, p3 binds with the video badge visible; with it true (below), the
        // badge is hidden.
        views.bind(new PackItemViewHolder.PackItemData(p3, false), null);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.v_video).getVisibility());
        // Moving the thumbnail path from p3 to p9 makes the image request miss on the server.
        p3.image.setThumbnail(p3.image.getThumbnail().replace("/p3/", "/p9/"));
        views.bind(new PackItemViewHolder.PackItemData(p3, true), null);
        assertEquals(View.GONE, locked.findViewById(R.id.v_video).getVisibility());
        TestSupport.waitFor(() -> views.progressBar.getVisibility() == View.GONE);
        // Even after the failed load, once the progress bar hides the image view still holds a
        // drawable.
        assertNotNull(views.image.getDrawable());
        // Tapping the locked pack starts nothing.
        locked.performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.v_lock).getVisibility());
        list.getChildAt(1).performClick();
        // The unlocked second pack opens coloring for p1.
        assertEquals("p1", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void deeplinksOpenTheirPictureOrTheBonusTab() throws Exception {
        startMain();
        // The new MainActivity built from this deeplink Intent starts an activity for p3.
        MainActivity.start(main, true, new DeeplinkData("p3", "coloring"));
        MainActivity linked = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("p3", shadowOf(linked).getNextStartedActivity().getStringExtra("id"));

        MainActivity.start(main, false, new DeeplinkData("b7", "bonus"));
        MainActivity bonus = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The bonus deeplink registers b7 under "bonus", and the category pager moves to page 1.
        assertEquals("b7", BonusManager.getInstance().find("bonus"));
        ViewPager categories = bonus.findViewById(R.id.viewPager);
        TestSupport.waitFor(() -> categories.getCurrentItem() == 1);
    }

    /**
     * Matches by substring over every message logged under the tag.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
