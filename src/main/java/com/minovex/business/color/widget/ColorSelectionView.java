/*
 * Draws a row of square cells, each as tall as the view, one per palette colour: a filled circle,
 * a grey progress arc and a number or check mark. setColors resets progress and remeasures, while
 * setProgress and setSelected only redraw. A tap's x position picks the cell, which is selected
 * before the listener hears of it.
 */
package com.minovex.business.color.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The palette: one circle per colour number, in its colour, with its number and a ring for how
 * much of it is filled. A tapped number is selected and told to the listener.
 */
public class ColorSelectionView extends View {
    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * colors and progress always share one length, since setColors replaces both; index i of each
     * is the same colour.
     */
    private int[] colors = new int[0];
    private float[] progress = new float[0];
    private int selected = -1;
    private OnColorSelectedListener listener;

    public ColorSelectionView(Context context) {
        super(context);
    }

    public ColorSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        this.progress = new float[colors.length];
        requestLayout();
        invalidate();
    }

    /** How much of number index is filled, from 0 to 1. */
    public void setProgress(int index, float value) {
        progress[index] = value;
        invalidate();
    }

    public float getProgress(int index) {
        return progress[index];
    }

    public void setSelected(int index) {
        selected = index;
        invalidate();
    }

    public int getSelected() {
        return selected;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private float cellSize() {
        // Cells are squares with the view height as side, so cell i spans x from i*height to
        // (i+1)*height.
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height the cell is 56 dp; the width asks for one cell per colour, e.g. 10
        // colours at 56 px want 560 px, then resolveSize fits it to the parent.
        if (height == 0) height = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(height * colors.length, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        // A 120 px cell gives stroke 10 and radius 45; the arc ring at radius 55 with its 10 px
        // stroke reaches exactly the cell edge at 60.
        float stroke = cell / 12f;
        for (int i = 0; i < colors.length; i++) {
            float cx = cell * i + cell / 2f;
            float cy = cell / 2f;
            float r = cell / 2f - stroke * 1.5f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, i == selected ? r : r * 0.8f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.LTGRAY);
            ring.set(cx - r - stroke, cy - r - stroke, cx + r + stroke, cy + r + stroke);
            // Starts at twelve o'clock and sweeps 360 times progress, so 0.25 draws a quarter
            // ring.
            canvas.drawArc(ring, -90, 360 * progress[i], false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(r * 0.8f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(isDark(colors[i]) ? Color.WHITE : Color.BLACK);
            canvas.drawText(progress[i] >= 1f ? "✓" : String.valueOf(i + 1), cx, cy + r * 0.3f, paint);
        }
    }

    private static boolean isDark(int color) {
        // Standard luma weights; under 150 of 255 is dark, so the label is white.
        return Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 < 150;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only lift-off counts; a tap past the last cell picks nothing, yet the click still
            // fires.
            int index = (int) (event.getX() / cellSize());
            if (index >= 0 && index < colors.length) {
                setSelected(index);
                if (listener != null) listener.onColorSelected(index);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
