/*
 * Draws a circular progress ring behind an inflated icon layout. initView inflates the layout,
 * finds the icon, prepares two stroke paints and enables onDraw. Callers then set the fraction and
 * ring visibility, and onDraw paints a faint full circle with a white arc over it.
 */
package com.minovex.business.tiktok.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuzizitianse.R;

public class TiktokProgressView extends FrameLayout {

    private Paint backgroundPaint;

    private Paint progressPaint;

    private int strokeWidth;

    private RectF arcRect;

    /**
     * Fraction of the ring to fill, where 1 means a full circle; the value is not clamped.
     */
    private float progress= 0;

    private boolean showCircleProgress = false;
    private ImageView iconView;

    public TiktokProgressView(Context context) {
        super(context);
        initView();
    }

    public TiktokProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TiktokProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_tiktok_progress_view, this);
        iconView = findViewById(R.id.iv_icon);
        arcRect = new RectF();
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.s4);
        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#80ffe4e9"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);
        // Runs after iconView is found, since setVideoIndicator dereferences it.
        setVideoIndicator(false);

        // FrameLayout skips onDraw by default; without this call the ring would never show.
        setWillNotDraw(false);
    }


    /**
     * Only stores the value; the ring changes on the next draw pass.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setShowCircleProgress(boolean show) {
        this.showCircleProgress = show;
    }

    public void setVideoIndicator(boolean isVideo){
        iconView.setImageResource(isVideo? R.drawable.ic_douyin_video: R.drawable.ic_douyin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCircleProgress) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            // The radius is inset by half the stroke so the ring fits the width: width 100 and
            // stroke 8 give center 50 and radius 46, so the stroke just reaches both edges.
            float radius = centerX - strokeWidth / 2f;
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
            if (progress > 0) {
                arcRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                // Starts at 12 o'clock; progress 0.25 sweeps 90 degrees clockwise.
                canvas.drawArc(arcRect, -90, (progress * 360), false, progressPaint);
            }
        }
    }
}
