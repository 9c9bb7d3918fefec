/*
 * Checks the finish screen and the picture dialog once p1 has been fully coloured, which setUp
 * does before every test. openFinishScreen builds the finish screen from the intent the colouring
 * screen started and waits for its replay to show. It uses until() to run timed and background
 * work. The tests compare the replay with the coloured pixels, render the screen to check the
 * fading sky and the title, and save and share the picture. They also follow the continue and exit
 * flows for normal and subscribed users, and drive the dialog's restart and delete actions.
 */
package com.minovex.color.draw;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.minovex.TestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.FinishColoringActivity;
import com.minovex.business.color.draw.dialog.ContinueDialog;
import com.minovex.business.color.share.ImageShareManager;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.PurchaseService;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.library.base.PrefUtil;
import com.minovex.color.fill.FillColorImageView;
import com.shuzizitianse.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finish screen and the picture dialog, after a stand-in picture was coloured to its end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinishScreenTest {
    private final ColoringRun run = new ColoringRun();
    /**
     * Pixels of the colouring screen's bitmap right after colourAll, the reference the replay must
     * match.
     */
    private int[] coloured;
    private FinishColoringActivity finish;
    /**
     * Kept because getNextStartedActivity takes the intent off the queue. A second
     * openFinishScreen in one test rebuilds from this same intent.
     */
    private Intent finishIntent;

    @Before
    public void setUp() throws Exception {
        TestSupport.startContentServer();
        TestSupport.resetSingletons();
        // Every test starts from p1 coloured to the end, with the finish screen's intent queued
        // but not yet built.
        run.open("p1");
        run.colourAll();
        coloured = pixels(run.fiv.getEditedBitmap());
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** Lets the screen's timed steps and background work run until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds, each advancing the main looper 50 ms of clock and sleeping 5 ms
        // so background threads can progress, about 20 s of looper time in all. The closing assert
        // turns a timeout into a test failure.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void openFinishScreen() throws InterruptedException {
        if (finishIntent == null) finishIntent = shadowOf(run.screen).getNextStartedActivity();
        Intent intent = finishIntent;
        finish = Robolectric.buildActivity(FinishColoringActivity.class, intent).setup().get();
        ViewGroup board = finish.findViewById(R.id.containerFIV);
        // The replay counts as shown once the board holds a third child and that child is visible.
        until(() -> board.getChildCount() > 2 && board.getChildAt(2).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theReplayEndsEqualToTheColouredPicture() throws Exception {
        openFinishScreen();
        FillColorImageView board = finish.findViewById(R.id.fillColorImageView);
        // The finish screen's replay must end pixel for pixel equal to what was coloured.
        assertArrayEquals(coloured, pixels(board.getEditedBitmap()));
    }

    @Test
    public void theSkyFadesInAndTheTitleReadsWhiteOverIt() throws Exception {
        openFinishScreen();
        ViewGroup root = finish.findViewById(R.id.rootLayout);
        ImageView sky = (ImageView) root.getChildAt(0);
        // Full image alpha and full view alpha mean the fade-in has ended.
        assertEquals(255, sky.getImageAlpha());
        assertEquals(1f, sky.getAlpha(), 0f);
        // Renders the whole root into a bitmap so the title is seen over the sky as drawn.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        View title = finish.findViewById(R.id.shimmer_view_container);
        int white = 0, skyBlue = 0;
        // Counts the pixels inside the title's bounds that are exactly white and exactly the sky
        // colour 0xFF3A7BD5. Over 200 white ones, with more sky than white, means white text drawn
        // over the sky.
        for (int x = title.getLeft(); x < title.getRight(); x++) {
            for (int y = title.getTop(); y < title.getBottom(); y++) {
                if (shot.getPixel(x, y) == Color.WHITE) white++;
                if (shot.getPixel(x, y) == 0xFF3A7BD5) skyBlue++;
            }
        }
        assertTrue(white > 200 && skyBlue > white);
    }

    @Test
    public void downloadWritesTheWatermarkedPictureAndShareSendsIt() throws Exception {
        openFinishScreen();
        finish.findViewById(R.id.fDownload).performClick();
        // The saved file is checked only after storage permission has been granted.
        TestSupport.grantStoragePermission(finish);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PaintByNumber/p1.png");
        assertTrue(saved.exists());
        Bitmap picture = BitmapFactory.decodeFile(saved.getAbsolutePath());
        Bitmap thumb = BitmapFactory.decodeFile(ColorFiles.thumbFile("p1").getAbsolutePath());
        int w = picture.getWidth();
        // The centre matches the thumbnail, while a point near the bottom-right corner must
        // differ. Both points use w for x and y, so with w = 512 they are (256, 256) and (480,
        // 480).
        assertEquals(thumb.getPixel(w / 2, w / 2), picture.getPixel(w / 2, w / 2));
        assertNotEquals(thumb.getPixel(w - w / 16, w - w / 16), picture.getPixel(w - w / 16, w - w / 16));

        finish.findViewById(R.id.fShare).performClick();
        // Share wraps an ACTION_SEND carrying a content stream inside a chooser, read back through
        // EXTRA_INTENT.
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void theFirstContinueOffersFacebookOnceAndLaterOnesTheExitInterstitial() throws Exception {
        openFinishScreen();
        ShadowDialog.reset();
        finish.findViewById(R.id.tvContinue).performClick();
        Dialog follow = ShadowDialog.getLatestDialog();
        // Registering a browser for the page lets the dialog's action resolve to an activity.
        TestSupport.registerBrowser(finish, "https://www.facebook.com/");
        follow.findViewById(R.id.tv_action).performClick();
        // The follow action opens that page, and the finish screen then closes with result 12.
        assertEquals("https://www.facebook.com/", shadowOf(finish).getNextStartedActivity().getDataString());
        ShadowLooper.idleMainLooper();
        assertTrue(finish.isFinishing());
        assertEquals(12, shadowOf(finish).getResultCode());

        // Reopens from the cached intent. This time continue shows an ad dialog, and the screen
        // finishes only once the dialog is dismissed.
        openFinishScreen();
        finish.findViewById(R.id.tvContinue).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(finish.isFinishing());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(finish.isFinishing());
        assertEquals(12, shadowOf(finish).getResultCode());
    }

    @Test
    public void aVipUserLeavesWithoutInterstitial() throws Exception {
        BillingClient.approveNextPurchaseForTest();
        // Buys the weekly subscription with approval queued, so the user subscribes before the
        // finish screen opens.
        PurchaseService.getInstance().purchase(run.host, "paint.by.number.android.weekly.premium");
        ShadowLooper.idleMainLooper();
        // Marks the follow offer as already taken, so it cannot explain the absence of a dialog
        // below.
        PrefUtil.putBoolean("key_facebook_follow", true);
        openFinishScreen();
        ShadowDialog.reset();
        finish.findViewById(R.id.tvContinue).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(finish.isFinishing());
        assertEquals(12, shadowOf(finish).getResultCode());
    }

    @Test
    public void thePictureDialogOffersTheActionsOfItsTypeAndRestartClearsTheProgress() throws Exception {
        // With 1 as this argument, the dialog shows Share in the centre and Delete at the bottom.
        ContinueDialog finished = new ContinueDialog(run.host, "p1", "normal", "animals", new ImageShareManager(run.host), 1, null);
        finished.show();
        assertEquals(getString(R.string.pbn_common_btn_share), ((TextView) finished.findViewById(R.id.tv_center)).getText());
        assertEquals(getString(R.string.pbn_common_btn_delete), ((TextView) finished.findViewById(R.id.tv_bottom_2)).getText());
        finished.dismiss();

        // With 4, the centre reads Continue and bottom_1 is absent.
        ContinueDialog unfinished = new ContinueDialog(run.host, "p1", "normal", "animals", new ImageShareManager(run.host), 4, null);
        unfinished.show();
        assertEquals(getString(R.string.pbn_common_btn_continue), ((TextView) unfinished.findViewById(R.id.tv_center)).getText());
        assertNull(unfinished.findViewById(R.id.bottom_1));
        // bottom_0 asks for confirmation, and android.R.id.button1 is that alert's positive
        // button. Confirming must delete both progress files and relaunch the colouring screen
        // from the host.
        unfinished.findViewById(R.id.bottom_0).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertFalse(ColorFiles.executedFile("p1").exists());
        assertFalse(ColorFiles.editedAreaFile("p1").exists());
        Intent restart = shadowOf(run.host).getNextStartedActivity();
        assertEquals(ColorDrawActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(2, restart.getIntExtra("start_tag", 0));
    }

    @Test
    public void deletingAFinishedWorkTakesItOffMyWorksAndLeavesItInTheLibrary() throws Exception {
        // Closes the colouring screen before the main screen starts.
        run.screen.finish();
        MainActivity main = TestSupport.startMain().get();
        main.gotoTab(2);
        RecyclerView works = main.findViewById(R.id.rv_mywork);
        // Two works must be both in the adapter and laid out as children before the second cell is
        // tapped.
        TestSupport.waitFor(() -> works.getAdapter().getItemCount() == 2 && works.getChildCount() == 2);
        works.getChildAt(1).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContinueDialog);
        // bottom_2 is the delete action on this dialog, and the alert's positive button confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_2).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.waitFor(() -> works.getAdapter().getItemCount() == 1);
        assertFalse(ColorFiles.infoFile("p1").exists());
        // The work leaves the list and its info file is deleted, yet the picture database still
        // has p1 with its category.
        assertEquals("animals", ColorImageRepo.getInstance().getDatabase().imgDao().get("p1").getCategory());
    }

    /**
     * Strings come from the host activity's resources.
     */
    private String getString(int id) {
        return run.host.getString(id);
    }
}
