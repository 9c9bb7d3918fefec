/*
 * Draws a ring-shaped progress arc on top of whatever image the view shows, sized from the view
 * width, with a stroke width taken from a dimension resource. Callers give progress on a 0 to 100
 * scale, switch drawing on, and may pick the reverse direction. The setters only store values, so
 * the owner must call invalidate for a change to appear.
 */
package com.minovex.business.color.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.shuzizitianse.R;

/**
 * 自定义进度条
 */
public class ProgressExIV extends AppCompatImageView {
    /**
     * Value of a full circle: progress is divided by this and scaled to 360 degrees.
     */
    public static final float MAX_PROGRESS = 100F;
    private static final String TAG = "ProgressExIV";
    
    private float mProgress = 0f;
    private Paint mPaint;
    private float progressWidth;
    private float progressMarginOut;
    private boolean progressEnable = false;
    private int progressColor;
    private boolean reverseProgress;
    private final RectF tempRect = new RectF();
    
    public ProgressExIV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public ProgressExIV(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ProgressExIV(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        progressWidth = getResources().getDimensionPixelSize(R.dimen.s2);
        // The stroke is centred on the arc path, so insetting by half its width puts the stroke's
        // outer edge exactly on the view edge instead of clipping it.
        progressMarginOut = progressWidth / 2f;
        progressColor = Color.parseColor("#FF7182");
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
        mPaint.setStrokeWidth(progressWidth);
        mPaint.setColor(progressColor);
    }
    
    
    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
    }
    
    public void setProgressEnable(boolean progressEnable) {
        this.progressEnable = progressEnable;
    }
    
    
    public void setReverseProgress(boolean reverseProgress) {
        this.reverseProgress = reverseProgress;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!progressEnable) {
            return;
        }
        // Nothing is drawn at zero or negative progress, even when drawing is enabled.
        if (mProgress <= 0f) {
            return;
        }
        int parentWidth = getWidth();
        int parentHeight = getHeight();
        // Only the width sets the radius. For a 100 px wide view with a 4 px stroke, the margin is
        // 2 and the radius 48, so the stroke spans 46 to 50 px from the centre.
        float radius = (parentWidth + 0f - 2f * progressMarginOut) / 2f;
        float cx = parentWidth / 2f;
        float cy = parentHeight / 2f;
    
        float sweepAngle;
        // Reverse gives a negative sweep covering the unfilled share. At 25 progress that is 90 -
        // 360 = -270, drawn counterclockwise from the top.
        if (reverseProgress) {
            sweepAngle = mProgress / MAX_PROGRESS * 360f - 360f;
        } else {
            sweepAngle = mProgress / MAX_PROGRESS * 360f;
        }
        tempRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees starts the arc at twelve o'clock, and positive sweeps run clockwise.
        // useCenter false strokes the arc alone, with no wedge lines to the centre.
        canvas.drawArc(tempRect, -90, sweepAngle, false, mPaint);
    }
}
