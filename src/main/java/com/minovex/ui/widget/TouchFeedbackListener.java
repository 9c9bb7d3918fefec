/*
 * Animates a target view, which may differ from the touched one, to 90% scale over 80 ms when a
 * touch goes down, and back to full size when the touch lifts or is cancelled.
 */
package com.minovex.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/** Shrinks the target while the touched view is pressed; the touch goes on to the click. */
public class TouchFeedbackListener implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.9f;
    private final View target;

    public TouchFeedbackListener(View target) {
        this.target = target;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(80).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and can deliver its click.
        return false;
    }
}
