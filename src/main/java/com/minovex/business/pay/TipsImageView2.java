package com.minovex.business.pay;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovex.ui.widget.RubikTextView;
import com.shuzizitianse.R;

/**
 * Builds, in code, a vertical layout with a square image and a fixed-size label centred below it.
 * The label is white, centred text on a drawable background. setImageResId and setNumber change
 * only the image and the label text.
 */
public class TipsImageView2 extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public TipsImageView2(Context context) {
        super(context);
        init(context);
    }

    public TipsImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setNumber(String text) {
        textView.setText(text);
    }

    public void setImageResId(int resId) {
        imageView.setImageResource(resId);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        Resources res = getResources();
        // Sizes come from dimension resources: the image is s100 square, and the label is s60 by
        // s28 with an s5 gap above it.
        int imgSize = res.getDimensionPixelSize(R.dimen.s100);
        int tvWidth = res.getDimensionPixelSize(R.dimen.s60);
        int tvHeight = res.getDimensionPixelSize(R.dimen.s28);

        imageView = new ImageView(context);
        LayoutParams imgLp = new LayoutParams(imgSize, imgSize);
        addView(imageView, imgLp);

        RubikTextView tv = new RubikTextView(context);
        tv.setFontType(1);
        tv.setTextColor(0xFFFFFFFF);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.bg_tips_anim_text);
        LayoutParams lp = new LayoutParams(tvWidth, tvHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = res.getDimensionPixelSize(R.dimen.s5);

        addView(tv, lp);
        // The label is kept so that setNumber can update its text later.
        textView = tv;
    }
}
