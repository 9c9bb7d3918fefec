/*
 * Checks the colouring screen end to end on a picture from the test content server, using a
 * ColoringRun to open it, pick numbers and tap regions. The tests cover finishing a picture and
 * passing the finish screen's result back, wrong taps and restoring saved progress, and reopening
 * from the library. They also cover the thumbnail saved on leaving, hints, the shop's rewarded
 * video and subscription, and the vibration and sound settings. Pixel checks compare whole bitmaps
 * through pixels(), and private feedback state is read by reflection.
 */
package com.minovex.color.draw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.minovex.TestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.FinishColoringActivity;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipsStorage;
import com.minovex.business.setting.SettingPrefs;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adnetworks.StandInAds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The colouring screen with the pictures of the content stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringScreenTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own run and host activity.
     */
    private final ColoringRun run = new ColoringRun();

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
    }

    /**
     * Row-major copy of the bitmap's ARGB pixels, so the pixel at (x, y) sits at y * width + x.
     */
    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /**
     * Reaches the screen's private feedback object and its soundPool field by reflection. A null
     * result means no pool was created, and renaming either field makes this throw.
     */
    private SoundPool soundPool() throws Exception {
        java.lang.reflect.Field player = run.screen.getClass().getDeclaredField("feedback");
        player.setAccessible(true);
        Object feedback = player.get(run.screen);
        java.lang.reflect.Field pool = feedback.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(feedback);
    }

    /**
     * The list holds the map's own arrays in HashMap iteration order. So get(0) is just the first
     * region met, and comparing by reference against the map still works.
     */
    private static List<int[]> places(Map<Integer, int[]> regions) {
        return new ArrayList<>(regions.values());
    }

    @Test
    public void aPictureIsDownloadedColouredToTheEndAndItsResultGoesBackToTheCaller() throws Exception {
        run.open("p1");
        // ColorFiles.reFile for p1 already exists after open alone, before any tap.
        assertTrue(ColorFiles.reFile("p1").exists());
        run.colourAll();
        // Colouring the last region starts the finish screen, whose extras carry the picture id
        // and colour type.
        Intent finish = shadowOf(run.screen).getNextStartedActivity();
        assertEquals(FinishColoringActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals("p1", finish.getStringExtra("id"));
        assertEquals(1, finish.getIntExtra("color_type", -1));
        assertTrue(ColorFiles.infoFile("p1").exists());
        // Delivering result code 12 from the finish screen must make the colouring screen finish
        // with that same code.
        shadowOf(run.screen).receiveResult(finish, 12, null);
        assertEquals(12, shadowOf(run.screen).getResultCode());
        assertTrue(run.screen.isFinishing());
    }

    @Test
    public void aWrongTapChangesNothingAndProgressLeftHalfWayIsRestored() throws Exception {
        run.open("p1");
        run.select(0);
        int[] before = pixels(run.fiv.getEditedBitmap());
        // Number 1's region is wrong while number 0 is selected, so the bitmap must stay
        // pixel-identical.
        run.tap(places(run.numbers.get(1)).get(0));
        assertArrayEquals(before, pixels(run.fiv.getEditedBitmap()));

        int[] first = places(run.numbers.get(0)).get(0);
        run.tap(first);
        // Leaving through back and destroying the activity comes before the check that the
        // executed file exists.
        run.screen.onBackPressed();
        run.controller.pause().stop().destroy();
        assertTrue(ColorFiles.executedFile("p1").exists());

        run.open("p1");
        // The reopened screen restores the single step: one executed task and one filled region
        // for number 0.
        assertEquals(1, run.fiv.getExecutedTask().size());
        assertEquals(1, run.fiv.getFilledCount(0));
        // before holds the pixels taken right after selecting, indexed as y * 1024 + x with rows
        // assumed 1024 wide. The reopened picture must differ there because the restored fill
        // coloured that point.
        assertFalse(run.fiv.getEditedBitmap().getPixel(first[0], first[1]) == before[first[1] * 1024 + first[0]]);
    }

    @Test
    public void aHalfColouredPictureTappedInTheLibraryOffersContinue() throws Exception {
        run.open("p1");
        run.select(0);
        run.tap(places(run.numbers.get(0)).get(0));
        run.screen.onBackPressed();
        run.controller.pause().stop().destroy();

        MainActivity main = TestSupport.startMain().get();
        // The library fragment and its view appear asynchronously, so both are polled before the
        // grid is read.
        TestSupport.waitFor(() -> TestSupport.libraryGallery(main) != null && TestSupport.libraryGallery(main).getView() != null);
        RecyclerView grid = TestSupport.libraryGallery(main).getView().findViewById(R.id.rv_gallery);
        // Two pictures are expected in the grid before the first cell is clicked.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        // A half-coloured picture opens the dialog with Continue on its centre button instead of
        // launching directly.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContinueDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.pbn_common_btn_continue), ((TextView) dialog.findViewById(R.id.tv_center)).getText());
        dialog.findViewById(R.id.cv_center).performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!ColorDrawActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(main).getNextStartedActivity();
        assertEquals("p1", next.getStringExtra("id"));
        assertEquals(3, next.getIntExtra("start_tag", 0));
    }

    @Test
    public void leavingBeforeAnyFillSavesAThumbnailOnWhite() throws Exception {
        run.open("p1");
        run.screen.onBackPressed();
        run.controller.pause().stop().destroy();
        Bitmap thumb = BitmapFactory.decodeFile(ColorFiles.thumbFile("p1").getAbsolutePath());
        // Leaving with no fill still writes a thumbnail, and a pixel near its corner must be pure
        // white.
        assertEquals(Color.WHITE, thumb.getPixel(2, 2));
    }

    @Test
    public void aHintSpendsOneAndZoomsToARegionStillToFill() throws Exception {
        run.open("p1");
        int tips = TipsStorage.getTips();
        run.select(0);
        run.tap(places(run.numbers.get(0)).get(0));
        run.screen.findViewById(R.id.tipsView).performClick();
        // Advances the main looper by 1.5 s of clock so the hint's zoom can end before the view
        // centre is read.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(tips - 1, TipsStorage.getTips());
        // Maps the view's centre back to picture coordinates to see where the hint zoomed.
        PointF center = run.fiv.viewToSourceCoord(run.fiv.getWidth() / 2f, run.fiv.getHeight() / 2f);
        int[] unfilled = places(run.numbers.get(0)).get(1);
        Integer key = null;
        // Finds the region key by reference, which works because places() holds the very arrays
        // stored in the map.
        for (Map.Entry<Integer, int[]> e : run.numbers.get(0).entrySet()) if (e.getValue() == unfilled) key = e.getKey();
        assertFalse(run.fiv.getAreaMap().containsKey(key));
        // The second label place of number 0 must still be unfilled, and the view centre must lie
        // within 20 pixels of it on each axis.
        assertTrue(Math.abs(center.x - unfilled[0]) < 20 && Math.abs(center.y - unfilled[1]) < 20);
    }

    /** Opens the shop from the colouring screen, taps there, and comes back as Android returns. */
    private void throughTheShop(Intent shopIntent, int button) {
        // Pausing first and resuming last mirrors a caller left behind by the shop. The shop's
        // result reaches the colouring screen while it is paused, and then it resumes.
        run.controller.pause();
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup();
        shop.get().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shop.get().isFinishing());
        shop.pause();
        // receiveResult feeds the shop's result code and data into the colouring screen's result
        // callback, matched by the shop intent it started.
        shadowOf(run.screen).receiveResult(shopIntent, shadowOf(shop.get()).getResultCode(), shadowOf(shop.get()).getResultIntent());
        run.controller.resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withNoHintsLeftTheShopsVideoShowsOverTheColouringScreenAndEarnsAHint() throws Exception {
        run.open("p1");
        run.select(0);
        // Spends tips until useTip reports none left, so the hint button has to open the shop.
        while (TipsStorage.useTip()) { }
        run.screen.findViewById(R.id.tipsView).performClick();
        Intent shopIntent = shadowOf(run.screen).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shopIntent.getComponent().getClassName());
        // Clearing the recorded dialogs makes the latest dialog after the shop the video it
        // starts.
        ShadowDialog.reset();
        throughTheShop(shopIntent, R.id.item_hints_2);
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Waiting REWARD_AFTER_MS lets the video reach its reward before it is closed. The count
        // is then exactly 1 because it started from zero.
        ShadowLooper.idleMainLooper(StandInAds.REWARD_AFTER_MS, TimeUnit.MILLISECONDS);
        video.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(1, TipsStorage.getTips());
    }

    @Test
    public void subscribingFromTheColouringScreensShopTakesTheBannerDown() throws Exception {
        run.open("p1");
        ViewGroup banner = run.screen.findViewById(R.id.adBanner);
        // An ad is in the banner before subscribing, so an empty banner afterwards shows the
        // subscription took it down.
        assertTrue(banner.getChildCount() > 0);
        run.screen.findViewById(R.id.btnMoreHint).performClick();
        // Approves the purchase that the shop's subscription button starts next.
        BillingClient.approveNextPurchaseForTest();
        throughTheShop(shadowOf(run.screen).getNextStartedActivity(), R.id.itemSub0);
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void vibrationAndSoundFollowTheSettings() throws Exception {
        // VIBRATE is a normal permission, which Android grants at install.
        shadowOf(run.host.getApplication()).grantPermissions(android.Manifest.permission.VIBRATE);
        // The vibrator comes from the application context, so one shadow records both sessions
        // below.
        Vibrator vibrator = (Vibrator) run.host.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SettingPrefs.setVibrateSetting(0);
        SettingPrefs.setSoundSetting(0);
        run.open("p1");
        // Tapping a correct region with both settings off must neither vibrate nor create a sound
        // pool.
        run.select(1);
        run.tap(places(run.numbers.get(1)).get(0));
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(null, soundPool());

        SettingPrefs.setVibrateSetting(1);
        SettingPrefs.setSoundSetting(1);
        // The second open replaces run.screen, so soundPool() then reads the new screen's
        // feedback.
        run.open("p1");
        run.select(0);
        // Filling every region of number 0 completes it, which must vibrate for 30 ms and play the
        // completion sound.
        for (int[] at : places(run.numbers.get(0))) run.tap(at);
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.color_complete));
    }
}
