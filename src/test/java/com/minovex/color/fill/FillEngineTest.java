/*
 * Tests the fill view directly on a tiny 30 by 30 picture, without any screen. init() hands it a
 * white picture to colour, a region map of three columns 10 pixels wide and the number-to-region
 * sets. A listener records each callback as a string in events. Taps go in through onAreaClick or
 * real touch events, and settle() waits for the fill machine before pixels are counted; one region
 * is 300 pixels.
 */
package com.minovex.color.fill;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.App;
import com.minovex.TestSupport;
import com.minovex.color.fill.model.area.ColorRegionData;
import com.minovex.color.fill.model.area.image.BitmapColorImage;
import com.minovex.color.fill.model.area.operation.ColorEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A 30 x 30 picture of three regions (A | B | C); number 0 has A and C, number 1 has B. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillEngineTest {
    /**
     * Region keys, each the colour of one column in the region map.
     */
    private static final int A = 0xFF000001, B = 0xFF000002, C = 0xFF000003;
    /**
     * GREY is the mark on regions of the selected number still to fill, as the first test counts
     * it.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, GREY = Color.parseColor("#D1D1D1");
    /**
     * Listener callbacks in call order; the tests compare the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private FillColorImageView fiv;

    @Before
    public void setUp() {
        fiv = new FillColorImageView(App.getInstance());
        fiv.setColorByNumListener(new ColorByNumListener() {
            public void onNoColorSelected() { events.add("none"); }
            public boolean onMachineBusy() { return false; }
            public void onFillStart() { }
            public void onAreaFilled(int block, int filled, int count) { events.add("filled " + block + " " + filled + "/" + count); }
            public void onBlockComplete(int done, int count) { events.add("complete " + done + "/" + count); }
            public void onFillWrong() { events.add("wrong"); }
        });
    }

    private static Bitmap template() {
        Bitmap t = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // Columns 0-9 are A, 10-19 B and 20-29 C, so each region is 10 x 30 = 300 pixels.
        for (int y = 0; y < 30; y++) for (int x = 0; x < 30; x++) t.setPixel(x, y, x < 10 ? A : x < 20 ? B : C);
        return t;
    }

    private static Bitmap white() {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return b;
    }

    private void init(Bitmap lineArt, boolean withCenters) {
        // Number 0 owns A and C, and number 1 owns B.
        HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        blocks.put(0, new HashSet<>(Arrays.asList(A, C)));
        blocks.put(1, new HashSet<>(Arrays.asList(B)));
        HashMap<Integer, ColorRegionData> centers = new HashMap<>();
        // Without centres the view has to compute label places itself, which the third test
        // checks.
        if (withCenters) {
            centers.put(A, new ColorRegionData(5, 15, 4));
            centers.put(B, new ColorRegionData(15, 15, 4));
            centers.put(C, new ColorRegionData(25, 15, 4));
        }
        // Each call starts from a fresh all-white bitmap to colour.
        fiv.initWithData(lineArt, white(), template(), new File("none"), null, null, centers, blocks, false, 1);
    }

    private void settle() throws InterruptedException {
        TestSupport.waitFor(() -> fiv.getMachine().isIdle());
    }

    /**
     * Counts pixels of exactly color in columns [fromX, toX) across all 30 rows.
     */
    private int count(int color, int fromX, int toX) {
        int n = 0;
        Bitmap b = fiv.getEditedBitmap();
        for (int y = 0; y < 30; y++) for (int x = fromX; x < toX; x++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void tapsFillTheSelectedNumbersRegionsAndReportWrongOnes() throws Exception {
        init(null, true);
        // A tap before any number is chosen only reports none and paints nothing.
        fiv.onAreaClick(5, 5);
        fiv.setSelectedBlock(0, RED);
        settle();
        // Selecting number 0 marks A grey at once and leaves B white.
        assertEquals(300, count(GREY, 0, 10));
        assertEquals(300, count(Color.WHITE, 10, 20));

        fiv.onAreaClick(5, 5);
        settle();
        assertEquals(300, count(RED, 0, 10));
        assertEquals(300, count(GREY, 20, 30));

        // B is wrong for number 0, so the tap is reported and its pixels stay white.
        fiv.onAreaClick(15, 5);
        settle();
        assertEquals(300, count(Color.WHITE, 10, 20));

        // (25, 29) is in C's bottom row. Filling it completes number 0, so A and C together give
        // 600 red and one of the two numbers is complete.
        fiv.onAreaClick(25, 29);
        settle();
        assertEquals(600, count(RED, 0, 30));
        assertEquals(Arrays.asList("none", "filled 0 1/2", "wrong", "filled 0 2/2", "complete 1/2"), events);
        assertEquals(2, fiv.getEditState());
        assertEquals(1, fiv.getFillCompleteBlocks().length);
    }

    @Test
    public void undoRedoAndReplayGiveBackTheColouring() throws Exception {
        init(null, true);
        fiv.setSelectedBlock(1, BLUE);
        fiv.onAreaClick(12, 3);
        fiv.setSelectedBlock(0, RED);
        // The second tap is queued without waiting, so the one settle covers both fills.
        fiv.onAreaClick(0, 0);
        settle();
        int[] done = pixels(fiv.getEditedBitmap());

        fiv.undo();
        settle();
        // The test expects all 900 pixels to be white after a single undo.
        assertEquals(900, count(Color.WHITE, 0, 30));
        fiv.redo();
        settle();
        assertArrayEquals(done, pixels(fiv.getEditedBitmap()));

        FillColorImageView replay = new FillColorImageView(App.getInstance());
        Bitmap blank = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        replay.initWithBitmaps(blank, template(), new File("none"), null);
        List<ColorEntry> steps = fiv.getExecutedTask();
        assertEquals(2, steps.size());
        // Deselecting before the snapshot clears the grey marks on C, which the replay never
        // draws; without it the arrays could not match.
        fiv.setSelectedBlock(null, 0);
        settle();
        done = pixels(fiv.getEditedBitmap());
        // Each step is replayed with its own stored colour onto the blank bitmap that replay was
        // given, and that bitmap is compared directly.
        for (ColorEntry step : steps) replay.executeTask(step, step.color, 0);
        TestSupport.waitFor(() -> replay.getMachine().isIdle());
        assertArrayEquals(done, pixels(blank));
    }

    @Test
    public void labelCentresComputedFromTheLineArtLieInsideTheirRegions() {
        init(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888), false);
        // Entries are key,x,y,n separated by |. Each point must fall on its own region in the
        // template, and the last field must be at least 1.
        String[] centers = fiv.getMachine().getCenterMapString().split("\\|");
        assertEquals(3, centers.length);
        int[] map = pixels(template());
        for (String c : centers) {
            String[] f = c.split(",");
            int key = Integer.parseInt(f[0]);
            assertEquals(key, map[Integer.parseInt(f[2]) * 30 + Integer.parseInt(f[1])]);
            assertTrue(Integer.parseInt(f[3]) >= 1);
        }
        // Number 0 has two regions, A and C.
        assertEquals(2, fiv.getBlockSet(0, false).size());
    }

    @Test
    public void aTapOnTheViewFillsTheRegionUnderTheFinger() throws Exception {
        init(null, true);
        // At 300 x 300 the 30-pixel picture scales by 10, so the assertions expect the touch at
        // (150, 40) to land on source (15, 4), inside B.
        fiv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        fiv.layout(0, 0, 300, 300);
        fiv.setColorSource(BitmapColorImage.create(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(fiv.isReady());
        fiv.setSelectedBlock(1, BLUE);
        // 0xFF000009 is a key that none of A, B or C has.
        fiv.animateToArea(0xFF000009);
        long t = SystemClock.uptimeMillis();
        // A down and an up at one spot, 50 ms apart, make a tap.
        fiv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 40, 0));
        fiv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 40, 0));
        settle();
        assertEquals(300, count(BLUE, 10, 20));
        // B alone makes up number 1, so one tap reports 1/1 and completes one of the two numbers.
        assertEquals(Arrays.asList("filled 1 1/1", "complete 1/2"), events);

        // Attaching the view to an activity lays it out again at another width, and it must stay
        // ready.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(fiv);
        ShadowLooper.idleMainLooper();
        assertTrue(fiv.getWidth() != 300 && fiv.isReady());
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }
}
