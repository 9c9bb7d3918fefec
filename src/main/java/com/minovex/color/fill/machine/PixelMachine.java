/*
 * Paints a colouring work region by region into a canvas bitmap. setSourceBitmap must come first,
 * since it sizes the pixel buffer, keeps the untouched ground copy and fixes the width that every
 * index uses; setBitmaps then groups the region map's pixel indexes by key. Operations queued
 * through execute run one at a time on one worker thread, change the int buffer and flush it to
 * the canvas. They also record finished fills in the step list and area map, which other threads
 * read under those objects' own locks. Results go to the view's handler as messages, and release
 * stops the worker and skips whatever is still queued.
 */
package com.minovex.color.fill.machine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.common.log.LogUtil;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.AreaData;
import com.minovex.color.fill.model.area.ColorRegion;
import com.minovex.color.fill.model.area.operation.BlockFillOperation;
import com.minovex.color.fill.model.area.operation.ClickOperation;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.model.area.operation.ColorOperation;
import com.minovex.color.fill.model.area.operation.ExecuteOperation;
import com.minovex.color.fill.model.area.operation.FillOperation;
import com.minovex.color.fill.model.area.operation.ReplayStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fill engine. It keeps a copy of the region map (each pixel holds the key of its region) and
 * paints whole regions into the canvas bitmap, one operation at a time on its own thread, in the
 * order they were queued. It posts to the view's handler: 2 released, 3 region filled (arg1 the
 * number, arg2 the region key), 4 tap on another number's region, 5 first region filled.
 */
public class PixelMachine {
    private static final int MSG_PROGRAM_RELEASED = 2;
    private static final int MSG_FILL_DONE = 3;
    private static final int MSG_FILL_WRONG = 4;
    private static final int MSG_FILL_FIRST = 5;
    private static final int RIPPLE_STEPS = 4;
    private static final long RIPPLE_FRAME_MS = 16;

    private final FillColorImageView view;
    private final boolean ripple;
    /**
     * Operations queued but not finished; raised before submitting and lowered in a finally, so
     * isIdle is true only when the worker has nothing left.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final List<ColorEntry> executed = new ArrayList<>();
    /**
     * Region key to fill colour for every region filled as part of the work; marks from
     * FillOperation never enter it.
     */
    private final HashMap<Integer, ColorRegion> areaMap = new HashMap<>();
    /**
     * Region key to the indexes of all its pixels in the region map, built once by setBitmaps;
     * paint, restore and ripple loops walk these instead of scanning the whole map.
     */
    private final HashMap<Integer, int[]> regions = new HashMap<>();
    private ExecutorService worker;
    /**
     * Volatile because the worker thread reads it in send while the caller may set it.
     */
    private volatile Handler handler;
    private AreaData.CenterTable centerTable;
    private HashMap<Integer, Set<Integer>> blockMap = new HashMap<>();
    private Bitmap canvas;
    private Bitmap base;
    private int width;
    private int height;
    private int[] pixels;
    /**
     * The canvas as it was when set, before any fill; undo and restoreGround copy from it.
     */
    private int[] groundPixels;
    /**
     * Pixels saved by the last undo; redo restores them once and clears the field, so a second
     * redo does nothing.
     */
    private int[] undone;
    /**
     * The region map's pixels, each a region key; it is indexed with the canvas width, so the map
     * must have the canvas's size.
     */
    private int[] template;
    private boolean firstFillSent;
    /**
     * Read by tasks already queued so they stop doing work once release has begun.
     */
    private volatile boolean released;

    /** With ripple, a tapped region fills outwards from the tap in a few frames. */
    public PixelMachine(FillColorImageView view, boolean ripple) {
        this.view = view;
        this.ripple = ripple;
    }

    /**
     * Synchronized with release so both act on the same executor; creates the single worker on
     * first use.
     */
    public synchronized void init() {
        if (worker == null) worker = Executors.newSingleThreadExecutor();
    }

    /** Begins taking taps; replays and marks run without it. */
    public void start() {
        init();
    }

    /** The bitmap fills are painted into, first erased to eraseColor when erase is set. */
    public void setSourceBitmap(Bitmap canvas, boolean erase, int eraseColor) {
        // Erasing happens before the pixels are read, so the ground copy becomes the erase colour.
        if (erase) canvas.eraseColor(eraseColor);
        this.canvas = canvas;
        width = canvas.getWidth();
        height = canvas.getHeight();
        pixels = new int[width * height];
        canvas.getPixels(pixels, 0, width, 0, 0, width, height);
        // A separate clone, so fills written to pixels never change the ground.
        groundPixels = pixels.clone();
    }

    /** The line art (may be null) and the region map; the map's pixels are copied. */
    public void setBitmaps(Bitmap base, Bitmap template) {
        this.base = base;
        int tw = template.getWidth();
        int th = template.getHeight();
        this.template = new int[tw * th];
        template.getPixels(this.template, 0, tw, 0, 0, tw, th);
        // Counting pass: the number of pixels per key lets each region's index array be sized
        // exactly.
        HashMap<Integer, int[]> counts = new HashMap<>();
        for (int key : this.template) {
            int[] c = counts.get(key);
            if (c == null) counts.put(key, new int[]{1});
            else c[0]++;
        }
        // One write cursor per key for the second pass.
        HashMap<Integer, int[]> fillPos = new HashMap<>();
        for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
            regions.put(e.getKey(), new int[e.getValue()[0]]);
            fillPos.put(e.getKey(), new int[1]);
        }
        // Stores each pixel's index under its key in ascending order; a 2x2 map with keys A,B,A,A
        // gives A to [0,2,3] and B to [1].
        for (int i = 0; i < this.template.length; i++) {
            int key = this.template[i];
            regions.get(key)[fillPos.get(key)[0]++] = i;
        }
    }

    /** Which region keys each number has. */
    public void setBlockMap(HashMap<Integer, Set<Integer>> blockMap) {
        if (blockMap != null) this.blockMap = blockMap;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setCenterTable(AreaData.CenterTable centerTable) {
        this.centerTable = centerTable;
    }

    /**
     * Restores a work: the saved coloured bitmap, or else each region of the area map, or else
     * each executed step; the executed steps and the area map are kept.
     */
    public void preFill(Bitmap savedColored, HashMap<Integer, ColorRegion> areaMap, List<ColorEntry> executed) {
        // Runs on the calling thread, not through the queue. A saved bitmap wins over the area map
        // and step list, and it is scaled without filtering when its size differs from the canvas.
        if (savedColored != null) {
            Bitmap src = savedColored.getWidth() == width && savedColored.getHeight() == height
                    ? savedColored : Bitmap.createScaledBitmap(savedColored, width, height, false);
            src.getPixels(pixels, 0, width, 0, 0, width, height);
        } else if (areaMap != null) {
            for (Map.Entry<Integer, ColorRegion> e : areaMap.entrySet()) paint(e.getKey(), e.getValue().color);
        } else if (executed != null) {
            for (ColorEntry e : executed) paint(e.pixel, e.color);
        }
        // The step list and area map are kept even when the saved bitmap supplied the pixels, so
        // later saves still have them.
        synchronized (this.executed) {
            if (executed != null) this.executed.addAll(executed);
        }
        synchronized (this.areaMap) {
            if (areaMap != null) {
                this.areaMap.putAll(areaMap);
            } else if (executed != null) {
                for (ColorEntry e : executed) this.areaMap.put(e.pixel, region(e.color));
            }
        }
        flush();
    }

    /** Queues an operation; operations run one at a time in order. */
    public void execute(ColorOperation operation) {
        // Calling init here lets operations be queued before start.
        init();
        // Counted before submitting, so isIdle cannot read idle between the submit and the task
        // starting.
        pending.incrementAndGet();
        try {
            worker.execute(() -> {
                try {
                    // After release a task is skipped but still counted down.
                    if (!released) process(operation);
                } catch (Exception e) {
                    LogUtil.e("PixelMachine", "operation failed", e);
                } finally {
                    pending.decrementAndGet();
                }
            });
        } catch (RuntimeException e) {
            pending.decrementAndGet();
        }
    }

    public boolean isIdle() {
        return pending.get() == 0;
    }

    public int getQueueSize() {
        return pending.get();
    }

    /** Takes every colour off the canvas, back to its ground; redo puts them back. */
    public void undo() {
        execute(new Undo());
    }

    public void redo() {
        execute(new Redo());
    }

    /** Runs step.callback on the machine's thread once the work queued before it is done. */
    public void setProgressCallback(ReplayStep step) {
        execute(new Progress(step));
    }

    /**
     * Runs on the worker thread and dispatches on the operation's class. FillOperation paints
     * without recording, while ExecuteOperation paints and records.
     */
    private void process(ColorOperation op) throws InterruptedException {
        if (op instanceof ClickOperation) {
            click((ClickOperation) op);
        } else if (op instanceof FillOperation) {
            paint(((FillOperation) op).area, ((FillOperation) op).color);
            flush();
        } else if (op instanceof BlockFillOperation) {
            Set<Integer> areas = ((BlockFillOperation) op).areas;
            // A null area set does nothing.
            if (areas == null) return;
            for (int key : areas) {
                ColorRegion filled;
                synchronized (areaMap) {
                    filled = areaMap.get(key);
                }
                // A filled region gets its recorded colour back and an unfilled one its ground
                // pixels, which removes a mark left by FillOperation.
                if (filled != null) paint(key, filled.color);
                else restoreGround(key);
            }
            flush();
        } else if (op instanceof ExecuteOperation) {
            ExecuteOperation e = (ExecuteOperation) op;
            paint(e.task.pixel, e.color);
            record(e.task.pixel, e.color);
            flush();
        } else if (op instanceof Undo) {
            // Saves the whole current buffer and resets to ground; the step list and area map are
            // left unchanged.
            undone = pixels.clone();
            System.arraycopy(groundPixels, 0, pixels, 0, pixels.length);
            flush();
        } else if (op instanceof Redo) {
            if (undone == null) return;
            System.arraycopy(undone, 0, pixels, 0, pixels.length);
            undone = null;
            flush();
        } else if (op instanceof Progress) {
            Runnable callback = ((Progress) op).step.callback;
            if (callback != null) callback.run();
        }
    }

    private void click(ClickOperation c) throws InterruptedException {
        // Taps before setBitmaps or outside the canvas are ignored.
        if (template == null || c.x < 0 || c.y < 0 || c.x >= width || c.y >= height) return;
        int key = template[c.y * width + c.x];
        Set<Integer> keys = areasOf(c.blockNo);
        // Only a region of the selected number fills; one already in the area map is left alone,
        // so a second tap on it sends nothing.
        if (keys != null && keys.contains(key)) {
            synchronized (areaMap) {
                if (areaMap.containsKey(key)) return;
            }
            // Paints, then records, then reports the number and key; the first-fill message
            // follows only the first successful fill.
            fillAnimated(key, c.state, c.x, c.y);
            record(key, c.state);
            send(MSG_FILL_DONE, c.blockNo, key);
            if (!firstFillSent) {
                firstFillSent = true;
                send(MSG_FILL_FIRST, 0, 0);
            }
        } else if (blockOf(key) != null) {
            send(MSG_FILL_WRONG, 0, 0);
        }
    }

    private Set<Integer> areasOf(int block) {
        // The center table, when set, takes priority over the block map here and in blockOf.
        return centerTable != null ? centerTable.getAreas(block) : blockMap.get(block);
    }

    private Integer blockOf(int key) {
        if (centerTable != null) return centerTable.getBlock(key);
        // Without the table this scans every number's set.
        for (Map.Entry<Integer, Set<Integer>> e : blockMap.entrySet()) {
            if (e.getValue().contains(key)) return e.getKey();
        }
        return null;
    }

    private void fillAnimated(int key, int color, int x, int y) throws InterruptedException {
        int[] idx = regions.get(key);
        if (idx == null) return;
        if (!ripple) {
            paint(key, color);
            flush();
            return;
        }
        // The squared distance from the tap to the farthest pixel of the region sets the full
        // radius.
        long maxD2 = 0;
        for (int p : idx) maxD2 = Math.max(maxD2, dist2(p, x, y));
        for (int s = 1; s <= RIPPLE_STEPS; s++) {
            // Step s reaches s/RIPPLE_STEPS of that radius, so the squared limit scales with s
            // squared: maxD2 = 400 gives 25, 100, 225, 400, and the last step covers every pixel.
            long limit = maxD2 * s * s / (RIPPLE_STEPS * RIPPLE_STEPS);
            for (int p : idx) {
                if (dist2(p, x, y) <= limit) pixels[p] = color;
            }
            flush();
            // Sleeps only between frames. An interrupt from release's shutdownNow throws out here,
            // leaving the region part painted and unrecorded.
            if (s < RIPPLE_STEPS) Thread.sleep(RIPPLE_FRAME_MS);
        }
    }

    private long dist2(int p, int x, int y) {
        // p is a row-major index with the canvas width; longs keep the squares from overflowing.
        long dx = p % width - x;
        long dy = p / width - y;
        return dx * dx + dy * dy;
    }

    private void paint(int key, int color) {
        int[] idx = regions.get(key);
        if (idx == null) return;
        for (int p : idx) pixels[p] = color;
    }

    private void restoreGround(int key) {
        int[] idx = regions.get(key);
        if (idx == null) return;
        for (int p : idx) pixels[p] = groundPixels[p];
    }

    /**
     * Each collection is changed under its own lock because its getters copy it on other threads.
     */
    private void record(int key, int color) {
        synchronized (executed) {
            executed.add(new ColorEntry(key, color));
        }
        synchronized (areaMap) {
            areaMap.put(key, region(color));
        }
    }

    private static ColorRegion region(int color) {
        ColorRegion r = new ColorRegion();
        r.color = color;
        return r;
    }

    private void flush() {
        // Skips once the canvas is gone or recycled; otherwise copies the whole buffer back and
        // asks the view to redraw, which postInvalidate allows from the worker thread.
        if (canvas == null || canvas.isRecycled()) return;
        canvas.setPixels(pixels, 0, width, 0, 0, width, height);
        view.postInvalidate();
    }

    private void send(int what, int arg1, int arg2) {
        // Reads the volatile field once, so a concurrent setHandler cannot change it between the
        // null check and the send.
        Handler h = handler;
        if (h != null) Message.obtain(h, what, arg1, arg2).sendToTarget();
    }

    /** 1: nothing coloured yet (save the thumbnail only); 2: coloured (save it all). */
    public int getEditState() {
        synchronized (executed) {
            return executed.isEmpty() ? 1 : 2;
        }
    }

    public List<ColorEntry> getExecutedTask() {
        synchronized (executed) {
            // A copy, so callers can iterate while the worker keeps recording.
            return new ArrayList<>(executed);
        }
    }

    public HashMap<Integer, ColorRegion> getAreaMap() {
        synchronized (areaMap) {
            return new HashMap<>(areaMap);
        }
    }

    public Bitmap getEditedBitmap() {
        // The live canvas, not a copy; the worker may still be writing into it.
        return canvas;
    }

    /**
     * Where each numbered region's label goes, as "key,x,y,size|...": the pixel farthest from the
     * region's edge, and that distance. Computed only with the line art; null without it.
     */
    public String getCenterMapString() {
        if (base == null || template == null) return null;
        int n = width * height;
        int[] dist = new int[n];
        // Half of MAX_VALUE, so adding 3 or 4 in the passes cannot overflow.
        int inf = Integer.MAX_VALUE / 2;
        for (int p = 0; p < n; p++) {
            int x = p % width;
            int y = p / width;
            int k = template[p];
            // Distance 0 on the border or where a 4-neighbour has another key; the border tests
            // come first, so the neighbour reads stay inside the array.
            boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1
                    || template[p - 1] != k || template[p + 1] != k || template[p - width] != k || template[p + width] != k;
            dist[p] = edge ? 0 : inf;
        }
        // Forward pass of a 3-4 chamfer distance: each pixel takes the least of its left and upper
        // neighbours plus 3 and its upper diagonals plus 4; border pixels are already 0, so they
        // are skipped.
        for (int y = 1; y < height; y++) {
            for (int x = 1; x < width - 1; x++) {
                int p = y * width + x;
                dist[p] = Math.min(dist[p], Math.min(Math.min(dist[p - 1] + 3, dist[p - width] + 3),
                        Math.min(dist[p - width - 1] + 4, dist[p - width + 1] + 4)));
            }
        }
        // The backward pass does the same from the right and below, leaving each pixel at about 3
        // times its distance to the nearest edge.
        for (int y = height - 2; y >= 0; y--) {
            for (int x = width - 2; x >= 1; x--) {
                int p = y * width + x;
                dist[p] = Math.min(dist[p], Math.min(Math.min(dist[p + 1] + 3, dist[p + width] + 3),
                        Math.min(dist[p + width + 1] + 4, dist[p + width - 1] + 4)));
            }
        }
        // Only keys of some number in the block map get a label, even when a center table is set;
        // -1 marks a key not yet seen.
        HashMap<Integer, Integer> best = new HashMap<>();
        for (Set<Integer> keys : blockMap.values()) {
            for (int key : keys) best.put(key, -1);
        }
        for (int p = 0; p < n; p++) {
            Integer b = best.get(template[p]);
            // Ties do not replace, so the first pixel in row order with the greatest distance
            // wins.
            if (b != null && (b < 0 || dist[p] > dist[b])) best.put(template[p], p);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : best.entrySet()) {
            int p = e.getValue();
            // A key absent from the region map has no pixel and is left out.
            if (p < 0) continue;
            if (sb.length() > 0) sb.append('|');
            // The size is the chamfer value over 3, at least 1: the middle pixel of a region five
            // pixels wide scores 6 and gets size 2.
            sb.append(e.getKey()).append(',').append(p % width).append(',').append(p / width)
                    .append(',').append(Math.max(1, dist[p] / 3));
        }
        return sb.toString();
    }

    /** The offset of the image inside a stored coloured file: where its PNG or JPEG data begins. */
    public int getDataOffset(byte[] data, int length) {
        // Scans the first length bytes for the standard leading bytes of PNG or JPEG data; returns
        // 0 when neither is found.
        for (int i = 0; i + 3 < length; i++) {
            if (data[i] == (byte) 0x89 && data[i + 1] == 'P' && data[i + 2] == 'N' && data[i + 3] == 'G') return i;
            if (data[i] == (byte) 0xFF && data[i + 1] == (byte) 0xD8 && data[i + 2] == (byte) 0xFF) return i;
        }
        return 0;
    }

    public void release() {
        // The flag is set before shutdownNow, so any task still starting skips its work; the
        // released message is sent even when no worker was ever made.
        released = true;
        synchronized (this) {
            if (worker != null) worker.shutdownNow();
        }
        send(MSG_PROGRAM_RELEASED, 0, 0);
    }

    /**
     * Marker operations for process; they carry no data.
     */
    private static class Undo extends ColorOperation {
    }

    private static class Redo extends ColorOperation {
    }

    private static class Progress extends ColorOperation {
        final ReplayStep step;

        Progress(ReplayStep step) {
            this.step = step;
        }
    }
}
