/*
 * Tests the replay video that DouyinShareController builds from a picture's saved colouring steps
 * and then shares to Douyin. Each test writes a fake coloured picture to disk, starts the
 * controller, grants storage permission and waits on the background work. The first test then
 * reads the video's header, the MediaStore row and the share intent. The second cancels the work
 * partway through, and the third checks availability with no Douyin app installed.
 */
package com.minovex.video;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.App;
import com.minovex.TestSupport;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.business.douyin.DouyinShareController;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.common.utils.BitmapSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import paint.by.number.pixel.art.coloring.drawing.puzzle.TiktokEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finish screen's Douyin button: a replay video of the colouring, shared to Douyin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayVideoTest {
    private Activity activity;
    private DouyinShareController controller;
    private TiktokProgressView ring;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // A bare activity with a plain FrameLayout as content takes the place of the finish
        // screen. The controller gets the ring and a text view and is resumed before any test
        // starts it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ring = new TiktokProgressView(activity);
        controller = new DouyinShareController(activity, root, ring, new TextView(activity));
        controller.onResume();
    }

    /** A coloured 64 x 64 picture of four stripes, each filled by one step. */
    private static void colourPicture(String id, int steps) {
        // The low bits of each pixel encode its stripe, with full alpha. With 4 steps, x from 0 to
        // 15 gives 1, 16 to 31 gives 2, 32 to 47 gives 3 and 48 to 63 gives 4.
        Bitmap region = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) region.setPixel(x, y, 0xFF000000 | (1 + x * steps / 64));
        BitmapSaver.saveBitmap(region, ColorFiles.reFile(id));
        // The main file is an empty, transparent bitmap of the same size.
        BitmapSaver.saveBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), ColorFiles.mainFile(id));
        List<ColorEntry> done = new ArrayList<>();
        // Each executed task pairs a region value with its own red shade, so every step has a
        // colour to paint.
        for (int i = 1; i <= steps; i++) done.add(new ColorEntry(0xFF000000 | i, Color.rgb(40 * i, 0, 0)));
        ColorStorage.saveExecutedTasks(id, done);
    }

    private static File video(String id) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PaintByNumber/video");
        // The video is found by the id-plus-underscore prefix in Downloads/PaintByNumber/video.
        // The result is null when the folder is missing or holds no match.
        File[] files = dir.listFiles((d, name) -> name.startsWith(id + "_"));
        return files == null || files.length == 0 ? null : files[0];
    }

    @Test
    public void theVideoHasAFramePerStepAndTheEndAndIsSharedToDouyin() throws Exception {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        // Registering this package makes Douyin count as installed for the sharing path.
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        colourPicture("w1", 4);
        assertTrue(controller.start("w1", 1, null));
        TestSupport.grantStoragePermission(activity);
        // The grant comes after start(), and waitFor then polls until the controller reports that
        // it has stopped loading.
        TestSupport.waitFor(() -> !controller.isLoading());

        File file = video("w1");
        assertNotNull(file);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            assertEquals("OVID", new String(magic, "US-ASCII"));
            assertEquals(512, in.readInt());
            in.readInt();
            // After the OVID magic and the expected 512, one int is skipped without a check. The
            // next int, 4 + 4, counts one frame per coloured step plus four frames for the end.
            assertEquals(4 + 4, in.readInt());
        }
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(App.getContext().getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(file.getName(), row.getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        // The MediaStore row names the file but sets no DATA path.
        assertFalse(row.containsKey(MediaStore.Video.Media.DATA));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(TiktokEntryActivity.class.getName(), share.getComponent().getClassName());
        // The share intent targets TiktokEntryActivity with the video's absolute path in the video
        // list extra, and that activity finishes as soon as it is set up.
        assertTrue(share.getStringArrayListExtra("_aweme_open_sdk_params_videos").contains(file.getAbsolutePath()));
        assertTrue(Robolectric.buildActivity(TiktokEntryActivity.class, share).setup().get().isFinishing());
    }

    @Test
    public void destroyingTheMakerCancelsTheVideo() throws Exception {
        // With forty steps, 1 + x * 40 / 64 runs from 1 at x = 0 to 40 at x = 63, giving forty
        // regions.
        colourPicture("w2", 40);
        controller.start("w2", 1, null);
        TestSupport.grantStoragePermission(activity);
        TestSupport.waitFor(() -> video("w2") != null);
        // Calling destroy() while the file exists must delete the file and clear the loading
        // state.
        controller.destroy();
        TestSupport.waitFor(() -> video("w2") == null);
        assertFalse(controller.isLoading());
    }

    @Test
    public void withoutDouyinSharingIsUnavailable() {
        // No Douyin package is installed here, so the check emits false and posts a debug toast,
        // which appears once the looper is idled.
        assertFalse(App.getInstance().getTiktokConfig().checkAvailable().blockingFirst());
        ShadowLooper.idleMainLooper();
        assertEquals("debug:AWEME NOT installed", ShadowToast.getTextOfLatestToast());
    }
}
