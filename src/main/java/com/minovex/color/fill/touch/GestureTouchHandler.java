/*
 * Detects single taps from raw touch events. A down starts a candidate tap; a second pointer, a
 * cancel or a move beyond the system touch slop rules it out. The up fires only when the press
 * lasted at most 300 ms and the view is ready. The view converts the point to source coordinates,
 * which are then multiplied by its source-to-region factor. Returning false every time leaves each
 * event to the view's own handling.
 */
package com.minovex.color.fill.touch;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minovex.color.fill.FillColorImageView;

/**
 * Turns a tap on the colouring view into {@code onAreaClick} at the region-map pixel under it.
 * Pinches and drags are left to the view.
 */
public class GestureTouchHandler implements View.OnTouchListener {
    private static final long MAX_TAP_MILLIS = 300;

    private final FillColorImageView view;
    private final int touchSlop;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Reset after every up, so an up with no down before it fires nothing.
     */
    private boolean tapPossible;

    public GestureTouchHandler(FillColorImageView view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                tapPossible = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                tapPossible = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point rather than the last move, so slow drift adds up.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) tapPossible = false;
                break;
            case MotionEvent.ACTION_UP:
                if (tapPossible && view.isReady() && event.getEventTime() - downTime <= MAX_TAP_MILLIS) {
                    PointF source = view.viewToSourceCoord(event.getX(), event.getY());
                    float factor = view.getSource2regionFactor();
                    // The casts truncate: with factor 0.5, source point (101.8, 40.2) becomes
                    // region pixel (50, 20).
                    view.onAreaClick((int) (source.x * factor), (int) (source.y * factor));
                }
                tapPossible = false;
                break;
            default:
                break;
        }
        return false;
    }
}
