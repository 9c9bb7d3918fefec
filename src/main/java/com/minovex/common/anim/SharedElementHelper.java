/*
 * Animates a target view from the position and size of a source view back to its laid-out place,
 * then runs a callback unless the activity is finishing.
 */
package com.minovex.common.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

/** Moves a view from where another view stands to its own place, scaling it on the way. */
public final class SharedElementHelper {
    private SharedElementHelper() {
    }

    public static void animate(Activity activity, View from, View to, int durationMs, Runnable onEnd) {
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        // With the pivot at the top-left, scaling keeps that corner where the translation put it,
        // over the source's corner.
        to.setPivotX(0);
        to.setPivotY(0);
        to.setTranslationX(a[0] - b[0]);
        to.setTranslationY(a[1] - b[1]);
        // A source 100 px wide over a 400 px target starts at 0.25. An unmeasured target (width 0)
        // is left at scale 1.
        to.setScaleX(to.getWidth() > 0 ? (float) from.getWidth() / to.getWidth() : 1f);
        to.setScaleY(to.getHeight() > 0 ? (float) from.getHeight() / to.getHeight() : 1f);
        to.setVisibility(View.VISIBLE);
        to.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(durationMs)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is removed because the view's property animator keeps it
                        // for later animations on the same view.
                        to.animate().setListener(null);
                        if (!activity.isFinishing() && onEnd != null) onEnd.run();
                    }
                }).start();
    }
}
