/*
 * Stand-in for the ovideo replay-video encoder, a private library no registry serves (a real
 * encoder would outgrow its callers). It renders every frame for real from the input: the region
 * map and the line art, the fill steps applied in order, the watermark; and writes them to the
 * output path in a simple container:
 *   "OVID" | int width | int height | int frameCount | frameCount x (int length | PNG bytes)
 * (ints big-endian). A FileInput gives one frame per step (its colour in pixels), a BitmapInput
 * one frame per step with the colours of its overlay; then the end frame, held offset/padding
 * frames.
 */
package com.ober.ovideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ober.ovideo.task.BitmapInput;
import com.ober.ovideo.task.FileInput;
import com.ober.ovideo.task.Input;
import com.ober.ovideo.task.ProgressListener;
import com.ober.ovideo.task.Watermark;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Makes one video at a time on its own thread; progress and the outcome go to the listener. */
public class VideoGenerator {
    public static final int ERROR_INPUT = 1;
    public static final int ERROR_IO = 2;

    private volatile ProgressListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    /** Stops the video being made; it then completes as aborted. */
    public synchronized void cancel() {
        cancelled = true;
        if (worker != null) worker.interrupt();
    }

    /** Starts making the video; false when another is still being made. */
    public synchronized boolean start(String outPath, Input input) {
        if (worker != null && worker.isAlive()) return false;
        cancelled = false;
        worker = new Thread(() -> run(outPath, input), "ovideo");
        worker.start();
        return true;
    }

    protected void onComplete(boolean cancelByUser) {
        ProgressListener l = listener;
        if (l != null) l.onComplete(cancelByUser);
    }

    protected void onFailed(int code, String msg) {
        ProgressListener l = listener;
        if (l != null) l.onFailed(code, msg);
    }

    private void run(String outPath, Input input) {
        int size = input instanceof FileInput ? ((FileInput) input).width : ((BitmapInput) input).frameSize;
        int[] steps = input instanceof FileInput ? ((FileInput) input).pixels : ((BitmapInput) input).pixels;
        int hold = input instanceof FileInput ? ((FileInput) input).offset : ((BitmapInput) input).padding;
        int stepSize = input instanceof FileInput ? 2 : 1;
        Bitmap region = decode(input.firstFile, size, false);
        Bitmap lines = decode(input.secondFile, size, true);
        if (region == null || lines == null || steps == null || steps.length < stepSize) {
            onFailed(ERROR_INPUT, "input not readable");
            return;
        }
        int[] keys = new int[size * size];
        region.getPixels(keys, 0, size, 0, 0, size, size);
        int[] colours = null;
        if (input instanceof BitmapInput) {
            Bitmap overlay = Bitmap.createScaledBitmap(((BitmapInput) input).overlay, size, size, true);
            colours = new int[size * size];
            overlay.getPixels(colours, 0, size, 0, 0, size, size);
        }
        Bitmap mark = watermark(input.watermark);
        int[] canvas = new int[size * size];
        java.util.Arrays.fill(canvas, Color.WHITE);
        int stepCount = steps.length / stepSize;
        int frames = stepCount + hold;
        File out = new File(outPath);
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(out))) {
            os.writeBytes("OVID");
            os.writeInt(size);
            os.writeInt(size);
            os.writeInt(frames);
            byte[] frame = null;
            for (int f = 0; f < frames; f++) {
                if (cancelled) {
                    os.close();
                    out.delete();
                    onComplete(true);
                    return;
                }
                if (f < stepCount || frame == null) {
                    int key = steps[f * stepSize];
                    for (int p = 0; p < keys.length; p++) {
                        if (keys[p] == key) canvas[p] = colours != null ? colours[p] : steps[f * stepSize + 1];
                    }
                    frame = render(canvas, size, lines, mark, input.watermark);
                }
                os.writeInt(frame.length);
                os.write(frame);
                ProgressListener l = listener;
                if (l != null) l.onProgress(f + 1, frames);
            }
        } catch (IOException e) {
            out.delete();
            if (cancelled) onComplete(true);
            else onFailed(ERROR_IO, e.toString());
            return;
        }
        onComplete(false);
    }

    private static byte[] render(int[] canvas, int size, Bitmap lines, Bitmap mark, Watermark w) {
        Bitmap frame = Bitmap.createBitmap(canvas, size, size, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        c.drawBitmap(lines, 0, 0, paint);
        if (mark != null) c.drawBitmap(mark, null, new Rect(w.x, w.y, w.x + w.width, w.y + w.height), paint);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static Bitmap decode(File file, int size, boolean smooth) {
        if (file == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return b == null ? null : Bitmap.createScaledBitmap(b, size, size, smooth);
    }

    private static Bitmap watermark(Watermark w) {
        return w == null || w.resources == null ? null : BitmapFactory.decodeResource(w.resources, w.resId);
    }
}
