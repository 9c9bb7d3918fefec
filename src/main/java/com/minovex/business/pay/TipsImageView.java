/*
 * Draws an image with a number string centred horizontally over it, in a fixed pink at a fixed
 * text size. setNumber stores the text and its top margin and measures the text bounds once, and
 * onDraw uses those bounds to place it. setNumber does not redraw the view by itself.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.shuzizitianse.R;

public class TipsImageView extends AppCompatImageView {
    private Paint mPaint;
    private String mNumber;
    private int topMargin;
    private Rect textBounds;
    private int textSize;

    public TipsImageView(Context context) {
        super(context);
        init();
    }

    public TipsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FF4278"));
        textSize = getResources().getDimensionPixelSize(R.dimen.s30);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public void setNumber(String number, int topMar) {
        this.mNumber = number;
        this.topMargin = topMar;

        // The bounds are measured here so onDraw can position the text without measuring it on
        // every frame.
        textBounds = new Rect();
        mPaint.getTextBounds(mNumber, 0, mNumber.length(), textBounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until a non-empty number is set, only the image is drawn.
        if (TextUtils.isEmpty(mNumber)) {
            return;
        }

        // x centres the measured width: in a 200 px view with 40 px of text, x is 80. y is the
        // baseline, so the text top sits near topMargin: with a margin of 10 and a height of 30, y
        // is 40.
        int x = getWidth() / 2 - textBounds.width() / 2;
        int y = topMargin + textBounds.height();
        canvas.drawText(mNumber, x, y, mPaint);
    }
}
