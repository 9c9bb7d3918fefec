/*
 * Draws an image with an optional rectangular stroke border on top of it. setBorder loads the
 * colour and width into the shared paint, and onDraw strokes the rectangle after the image itself
 * has been drawn. setBorder does not redraw the view, so callers must invalidate it afterwards.
 */
package com.minovex.business.packs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 带边框的ImageView
 */
public class BorderImageView extends AppCompatImageView {

    private int border = 0;
    private int color = 0;
    private Paint paint = new Paint();
    private RectF rect = new RectF();

    public BorderImageView(Context context) {
        super(context);
        init();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);
    }

    public void setBorder(int color, int border) {
        this.border = border;
        this.color = color;
        paint.setColor(color);
        paint.setStrokeWidth(border);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A width of zero means no border, so nothing is drawn over the image.
        if (border == 0) {
            return;
        }

        // A stroke is centred on its path, so the rectangle is inset by half the width to keep the
        // whole line inside the view. For a width of 4, the path runs 2 px in from each edge.
        rect.set(border / 2f, border / 2f, getWidth() - border / 2f, getHeight() - border / 2f);
        canvas.drawRect(rect, paint);
    }
}
