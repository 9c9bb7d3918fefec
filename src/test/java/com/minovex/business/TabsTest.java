/*
 * Robolectric tests that drive MainActivity's Daily and My works tabs and the screens reached from
 * them: login, settings, achievements, the news tab and the daily A/B group. setUp runs before
 * every test, so each test starts from the same content server and singleton state. Most tests
 * then call startMain, switch tabs with gotoTab and poll TestSupport.waitFor until asynchronous
 * loads have bound rows. Assertions read adapter data, view visibility, PrefUtil values and the
 * Intents that Robolectric's shadows record as started.
 */
package com.minovex.business;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovex.TestSupport;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.abtest.AbTestManager;
import com.minovex.business.daily.DailyClaimManager;
import com.minovex.business.daily.v2.DailyAdapter2;
import com.minovex.business.daily.v2.DailyImgItem;
import com.minovex.business.daily.v2.DailyMonthItem;
import com.minovex.business.daily.v2.DailyPlaceItem;
import com.minovex.business.daily.v2.DailyTitleItem;
import com.minovex.business.daily.v2_a.DailyFragmentV2;
import com.minovex.business.main.MainActivity;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.time.DateUtils;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.PrefUtil;
import com.minovex.user.session.UserSession;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Daily and My works tabs and the screens that My works opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TabsTest {
    /**
     * Kept beside the activity so tests can run pause().resume() on MainActivity after it has
     * started, which several tests use to make it refresh.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
    }

    /**
     * Unlike MainScreenTest's startMain, this one does not wait for the library tab to load; each
     * test waits for its own tab instead.
     */
    private void startMain() throws Exception {
        controller = TestSupport.startMain();
        main = controller.get();
    }

    private DailyAdapter2 openDaily() throws Exception {
        // Index 1 is the Daily page, the same index giftBannerSwitchesToTheDailyTabAndPagesHearIt
        // asserts for the daily tab.
        main.gotoTab(1);
        RecyclerView list = main.findViewById(R.id.rv_daily);
        // Both conditions are needed: an adapter with items but no laid-out children would leave
        // findViewById on the rows returning null.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return (DailyAdapter2) list.getAdapter();
    }

    /** The list as kinds: T title, P placeholder, a month's title, or a picture's id. */
    private static List<String> kinds(DailyAdapter2 adapter) {
        List<String> out = new ArrayList<>();
        for (Object item : adapter.getData()) {
            // A title row gets a "T:" prefix before the id of the picture it wraps, so it can't be
            // mistaken for a plain picture row with the same id.
            if (item instanceof DailyTitleItem) out.add("T:" + ((DailyTitleItem) item).imgItem.imgEntity.getId());
            else if (item instanceof DailyPlaceItem) out.add("P");
            else if (item instanceof DailyMonthItem) out.add(((DailyMonthItem) item).title);
            else out.add(((DailyImgItem) item).imgEntity.getId());
        }
        return out;
    }

    @Test
    public void dailyListShowsThePicturesUnderTheirMonths() throws Exception {
        startMain();
        DailyAdapter2 adapter = openDaily();
        // Before the claim, today's picture d3 is the title row and a P placeholder sits under
        // December 2026 where d3 later appears; d2 and d1 fall under their own months.
        assertEquals(Arrays.asList("T:d3", "December 2026", "P", "d2", "November 2026", "d1"), kinds(adapter));
        TextView remain = main.findViewById(R.id.tvRemain);
        // "0d" means less than one whole day is left before the next picture.
        assertTrue(remain.getText().toString().startsWith("Next picture in 0d"));
    }

    @Test
    public void claimingTheGiftIsRememberedForTodayOnly() throws Exception {
        startMain();
        DailyAdapter2 adapter = openDaily();
        // Tapping the large gift image claims today's picture.
        main.findViewById(R.id.ivGifLarge).performClick();
        assertTrue(DailyClaimManager.isClaimedToday());
        // After the claim the title and placeholder are gone and d3 takes the placeholder's slot
        // under December 2026.
        assertEquals(Arrays.asList("December 2026", "d3", "d2", "November 2026", "d1"), kinds(adapter));
        RecyclerView list = main.findViewById(R.id.rv_daily);
        // Runs two seconds of queued main-thread work, so any delayed update has run before
        // checking that the countdown row is gone.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, list.findViewById(R.id.tvRemain));
        // waitFor(() -> true) only drains pending work once; the list keeping its claimed shape
        // shows the claim survives a resume.
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals(Arrays.asList("December 2026", "d3", "d2", "November 2026", "d1"), kinds(adapter));

        // The claim is stored as a day number and compared with DateUtils.getToday(): with today
        // N, storing N - 1 makes isClaimedToday false.
        PrefUtil.putInt(DailyClaimManager.KEY_IMAGE_CLAIMED, DateUtils.getToday() - 1);
        assertFalse(DailyClaimManager.isClaimedToday());
    }

    /**
     * Writes a work row straight into the database. The test relies on state 1 meaning unfinished
     * and state 2 meaning done.
     */
    private static void work(String id, int state, long time) {
        MyWorkEntity work = new MyWorkEntity();
        work.setId(id);
        work.setState(state);
        work.setUpdateTime(time);
        ColorImageRepo.getInstance().getDatabase().myWorkDao().insert(work);
    }

    @Test
    public void myWorksListsWorksUnfinishedFirstAndATapOpensTheContinueDialog() throws Exception {
        startMain();
        // Inserted out of display order, so the order asserted below comes from the tab itself and
        // not from insertion order.
        work("p3", 2, 300);
        work("p1", 1, 100);
        work("d1", 1, 200);
        main.gotoTab(2);
        // The works were inserted after start; the pause and resume is what makes the My works
        // list pick them up.
        controller.pause().resume();
        RecyclerView list = main.findViewById(R.id.rv_mywork);
        // Four rows: the header plus the three works.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        // Row 0 is the header; d1 (newer) and p1 are unfinished, p3 is done.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_flag).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_flag).getVisibility());
        // Only the finished work, p3, shows iv_flag.
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.iv_flag).getVisibility());

        // Row 1 is d1, an unfinished work, and tapping it opens ContinueDialog.
        list.getChildAt(1).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContinueDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginPutsTheNameIntoTheHeaderAndABlankNameIsRefused() throws Exception {
        startMain();
        main.gotoTab(2);
        // Waits because the My works header is inflated only once the tab's view exists.
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_name) != null);
        TextView header = main.findViewById(R.id.tv_name);
        assertEquals(main.getString(R.string.pbn_myworks_login), header.getText().toString());
        // The header tap only records a started Intent, so the test builds LoginActivity from that
        // Intent itself.
        header.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // With the name field left blank, login keeps the activity open and leaves the user id as
        // an empty string.
        login.findViewById(R.id.btn_login).performClick();
        assertFalse(login.isFinishing());
        assertEquals("", UserSession.getUserId());
        ((TextView) login.findViewById(R.id.et_name)).setText("Ana");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(login.isFinishing());
        assertFalse(UserSession.getUserId().isEmpty());

        // Resuming main refreshes the header, which then shows the entered name and a "Last
        // synced:" tip.
        controller.pause().resume();
        TestSupport.waitFor(() -> true);
        assertEquals("Ana", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_sync_tip)).getText().toString().startsWith("Last synced:"));
    }

    @Test
    public void settingsSwitchesChangeWhatSettingPrefsAnswers() {
        // Built without MainActivity, since the settings screen reads and writes only
        // SettingPrefs.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.sw_vibrate).performClick();
        // Sound still reads 1 after the first vibrate click, so both settings start at 1 and each
        // click toggles one of them: vibrate goes 1, 0, 1 and sound goes 1, 0.
        assertEquals(0, SettingPrefs.getVibrateSetting());
        assertEquals(1, SettingPrefs.getSoundSetting());
        settings.findViewById(R.id.sw_sound).performClick();
        settings.findViewById(R.id.sw_vibrate).performClick();
        assertEquals(1, SettingPrefs.getVibrateSetting());
        assertEquals(0, SettingPrefs.getSoundSetting());
    }

    @Test
    public void achievementsShowTheCountsTowardsEach() {
        // One FINISH event is recorded before the screen is built, so both rows count 1.
        AchieveManager.getInstance().recordEvent(AchieveEventData.AchieveEvent.FINISH, "p1");
        AchieveActivity screen = Robolectric.buildActivity(AchieveActivity.class).setup().get();
        android.view.ViewGroup rows = screen.findViewById(R.id.ll_achievements);
        assertEquals("First picture: 1/1", ((TextView) rows.getChildAt(0)).getText().toString());
        // A reached goal (1/1) is shown selected; the unreached one (1/10) is not.
        assertTrue(rows.getChildAt(0).isSelected());
        assertEquals("Ten pictures: 1/10", ((TextView) rows.getChildAt(1)).getText().toString());
        assertFalse(rows.getChildAt(1).isSelected());
    }

    @Test
    public void theNewsTabListsTheServersNewsAndATapOpensItsPicture() throws Exception {
        startMain();
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(3).performClick();
        // The news list waits for exactly two rows, the items served by the content server.
        RecyclerView list = main.findViewById(R.id.rv_news);
        TestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals("New flowers", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(0).performClick();
        // The first news item opens an activity carrying p3 in its "id" extra.
        assertEquals("p3", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void eachInstallDrawsItsDailyGroupOnceAndGroupAGetsDailyFragmentV2() throws Exception {
        // Clears the stored group before every draw; the loop stops once both groups have been
        // seen, and 40 bounds it.
        Set<String> groups = new HashSet<>();
        for (int i = 0; i < 40 && groups.size() < 2; i++) {
            PrefUtil.remove("ab_daily_group");
            String group = AbTestManager.getInstance().getConfig(RuntimeEnvironment.getApplication()).dailyGroup;
            // A second call without clearing must give the same group, because the first draw is
            // kept under "ab_daily_group".
            assertEquals(group, AbTestManager.getInstance().getConfig(RuntimeEnvironment.getApplication()).dailyGroup);
            groups.add(group);
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), groups);
        // Forces group a before starting main.
        PrefUtil.putString("ab_daily_group", "a");
        startMain();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the fragment at position 1, the Daily page.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_main + ":1") instanceof DailyFragmentV2);
    }
}
