/*
 * Each tick, posted on the main-thread handler, applies the next step to the view and schedules
 * the following tick after a fixed gap. playing gates ticks and stopped blocks play for good:
 * pause drops queued ticks and play resumes from next, while stop or running out ends the replay.
 */
package com.minovex.business.color.draw.replay;

import android.os.Handler;
import android.os.Looper;

import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.operation.ColorEntry;

import java.util.List;

/**
 * Replays stored fill steps into a colouring view, one step a tick, in about three seconds; then
 * runs onAllQueued. It can be paused, played again and stopped.
 */
public class ReplayScheduler {
    private static final long TOTAL_MS = 3000;
    private final List<ColorEntry> steps;
    private final FillColorImageView view;
    private final Runnable onAllQueued;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private int next;
    private boolean playing;
    private boolean stopped;

    public ReplayScheduler(List<ColorEntry> steps, FillColorImageView view, Runnable onAllQueued) {
        this.steps = steps;
        this.view = view;
        this.onAllQueued = onAllQueued;
        int count = steps == null ? 0 : steps.size();
        // The gap spreads TOTAL_MS over the steps, held within 16 to 200 ms: 30 steps give 100 ms,
        // 1000 give 16, 5 give 200; a null or empty list divides by 1.
        interval = Math.max(16, Math.min(200, TOTAL_MS / Math.max(1, count)));
    }

    /** Starts the replay, or goes on where it was paused. */
    public void play() {
        if (playing || stopped) return;
        playing = true;
        handler.post(this::tick);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void stop() {
        stopped = true;
        pause();
    }

    private void tick() {
        if (!playing) return;
        if (steps == null || next >= steps.size()) {
            playing = false;
            stopped = true;
            if (onAllQueued != null) onAllQueued.run();
            return;
        }
        ColorEntry step = steps.get(next++);
        view.executeTask(step, step.color, 0);
        handler.postDelayed(this::tick, interval);
    }
}
