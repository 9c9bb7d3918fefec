/*
 * Shows the rate-us prompt with three ways out: rate, not now, and close, which Back also
 * triggers. Each way dismisses the dialog first and then makes one matching Listener call, and a
 * null listener is tolerated. On Android 4.4 and lower the card views get compatibility padding
 * and the logo is reloaded with rounded corners.
 */
package com.minovex.business.rateus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minovex.ImageLoader;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.ui.dialog.BaseDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.shuzizitianse.R;

/**
 * description：评论的dialog
 */
public class RateUsDialog extends BaseDialog {
    public interface Listener {
        void onRate();
        void onNotNow();
        void onClosed();
    }

    private TextView notNowView;
    private FrameLayout rateView;
    private Listener listener;
    private ImageView closeView;

    public RateUsDialog(Context context, Listener listener) {
        super(context, R.style.ColorImgPrepareDialog);
        // A touch outside closes the dialog without reaching any Listener call, since only the
        // buttons and Back call it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after the content is set, and bindListeners relies on bindViews
        // having filled the fields.
        setContentView(R.layout.dialog_rateus_3);

        // fix cardview's bug before lollipop
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            CardView cv = findViewById(R.id.cv_root);
            cv.setUseCompatPadding(true);
            cv.setPreventCornerOverlap(false);
        }

        bindViews();
        bindListeners();
    }

    private void bindViews() {
        notNowView = findViewById(R.id.tv_not_now);
        rateView = findViewById(R.id.cv_rateus);
        closeView = findViewById(R.id.iv_close);
    }

    private void bindListeners() {
        notNowView.setOnClickListener(this::onNotNowClicked);
        rateView.setOnClickListener(this::onRateClicked);
        closeView.setOnClickListener(this::onCloseClicked);
        closeView.setOnTouchListener(new TouchFeedbackListener(closeView));
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            ImageView iv = findViewById(R.id.iv_logo);
            // The layout's drawable is removed so the logo comes only from the rounded-corner load
            // below.
            iv.setImageDrawable(null);

            Resources res = iv.getResources();
            int radius = res.getDimensionPixelSize(R.dimen.s10);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv.getLayoutParams();
            // Setting the same params object back requests a new layout pass.
            iv.setLayoutParams(layoutParams);

            // Skipping both caches loads the logo fresh each time the dialog is created.
            ImageLoader.with(iv)
                    .asBitmap()
                    .load(R.drawable.logo)
                    .transform(new RoundedCornersTransformation(radius, 0))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv);
            // Requires the logo's direct parent to be a CardView; any other parent type throws
            // ClassCastException.
            CardView cv = (CardView) iv.getParent();
            cv.setPreventCornerOverlap(false);
            cv.setUseCompatPadding(true);
            cv.setBackgroundResource(R.drawable.bg_radius_12);
        }
    }

    private void onNotNowClicked(View view) {
        dismissAsNotNow();
    }

    private void onRateClicked(View view) {
        dismissAsRated();
    }

    private void onCloseClicked(View view) {
        dismissAsClosed();
    }

    @Override
    public void onBackPressed() {
        // Back first cancels through the superclass and is then reported as a close.
        super.onBackPressed();
        dismissAsClosed();
    }

    private void dismissAsClosed() {
        dismiss();
        if(listener != null) {
            listener.onClosed();
        }
    }

    private void dismissAsNotNow() {
        dismiss();
        if(listener != null) {
            listener.onNotNow();
        }
    }

    private void dismissAsRated() {
        dismiss();
        if(listener != null) {
            listener.onRate();
        }
    }

}
