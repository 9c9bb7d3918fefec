/*
 * Starts a fixed number of small square views falling through a FrameLayout, each with its own
 * looping animator. stop cancels them and removes the views. The animator list is the only state:
 * start does nothing while it is non-empty, and stop empties it so start can run again.
 */
package com.minovex.business.color.draw.confetti;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Confetti: small coloured pieces falling through the layout until stopped. */
public class ConfettiManager implements ConfettiController {
    private static final int PIECES = 24;
    /**
     * Pieces take these colours in turn by index modulo the array length.
     */
    private static final int[] COLORS = {Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0xFD, 0xD8, 0x35),
            Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x8E, 0x24, 0xAA)};
    private final Activity activity;
    private final FrameLayout layout;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private final Random random = new Random();

    public ConfettiManager(Activity activity, FrameLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void start() {
        // Prevents stacking a second set of pieces and adding views to a closing activity.
        if (!animators.isEmpty() || activity.isFinishing()) return;
        // Each piece is 8 dp square, for example 24 px at density 3.
        int size = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        // Before layout the width and height can be 0, and Random.nextInt(0) throws, so both are
        // kept at least one piece size.
        int width = Math.max(layout.getWidth(), size);
        int height = Math.max(layout.getHeight(), size);
        for (int i = 0; i < PIECES; i++) {
            View piece = new View(activity);
            piece.setBackgroundColor(COLORS[i % COLORS.length]);
            piece.setX(random.nextInt(width));
            layout.addView(piece, new FrameLayout.LayoutParams(size, size));
            // Each piece falls from just above the top edge to the layout's height.
            ObjectAnimator fall = ObjectAnimator.ofFloat(piece, View.TRANSLATION_Y, -size, height);
            // Each fall lasts 2 to 4 s and starts after up to 1.5 s, so the pieces spread out. It
            // repeats until stop.
            fall.setDuration(2000 + random.nextInt(2000));
            fall.setStartDelay(random.nextInt(1500));
            fall.setRepeatCount(ValueAnimator.INFINITE);
            fall.start();
            animators.add(fall);
        }
    }

    @Override
    public void stop() {
        for (ObjectAnimator a : animators) {
            a.cancel();
            // The target is the piece view, so removing it undoes the addView in start.
            layout.removeView((View) a.getTarget());
        }
        animators.clear();
    }
}
