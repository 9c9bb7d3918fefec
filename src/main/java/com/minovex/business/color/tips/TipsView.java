/*
 * Hint button that inflates view_tips and puts a small card in one of three states: a count, an
 * "AD" label or a network-error flag icon. The layout's image view, a ProgressExIV, holds a GIF
 * animation that plays one pass each time restartAnimation is called. Each of the three state
 * methods disables that view's progress ring and invalidates it, and sets the card's text or icon
 * visibility. The GIF is either handed in or decoded from a resource. release frees it, after
 * which restartAnimation returns at once.
 */
package com.minovex.business.color.tips;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuzizitianse.R;

import pl.droidsonroids.gif.GifDrawable;

public class TipsView extends FrameLayout {
    private ProgressExIV progressView;
    private FrameLayout numCardFrame;
    private ImageView flagImage;
    private TextView numText;
    private GifDrawable animDrawable;
    private int smallCardWidth;
    private int largeCardWidth;
    private boolean aborted;
    private int number;
    
    public TipsView(Context context) {
        super(context);
        initViews();
    }
    
    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    /**
     * The drawable is assigned before initViews runs, so the given GIF is used and the resource
     * GIF is not decoded.
     */
    public TipsView(Context context, GifDrawable animDrawable) {
        super(context);
        this.animDrawable = animDrawable;
        initViews();
    }
    
    private void initViews() {
        inflate(getContext(), R.layout.view_tips, this);

        progressView = findViewById(R.id.iv_hints);
        numCardFrame =
                findViewById(R.id.card_num);
        numText = findViewById(R.id.tv_num);
        flagImage = findViewById(R.id.iv_flag);
        smallCardWidth = getResources().getDimensionPixelSize(R.dimen.s18);
        largeCardWidth = getResources().getDimensionPixelSize(R.dimen.s24);
        
        // Decodes the resource GIF only when none was supplied. The check below also covers a load
        // that produced null, so nothing is attached in that case.
        if (animDrawable == null) {
            animDrawable = GifDrawable.createFromResource(getResources(), R.drawable.tips_anim);
        }
        if (animDrawable != null) {
            // Limited to one loop and stopped, so the animation stays idle until restartAnimation
            // starts it.
            animDrawable.setLoopCount(1);
            animDrawable.stop();
            progressView.setImageDrawable(animDrawable);
        }
    }
    
    
    /**
     * Detaches the drawable from the image view before recycling it, so the view never draws a
     * recycled GIF. Nulling the field makes later restartAnimation calls return early.
     */
    public void release(Activity activity) {
        aborted = true;
        progressView.setImageDrawable(null);
        progressView.setBackground(null);
        if (animDrawable != null) {
            animDrawable.recycle();
            animDrawable = null;
        }
    }
    
    public void setReverseProgress(boolean reverseProgress) {
        progressView.setReverseProgress(reverseProgress);
    }
    
    public ImageView getIvHints() {
        return progressView;
    }
    
    public void setNumber(int num) {
        flagImage.setVisibility(INVISIBLE);
        numText.setVisibility(VISIBLE);
        numCardFrame.setVisibility(VISIBLE);
        // Counts up to 99 are shown as digits on the small card. 100 or more show the fixed string
        // resource on the wider card, so both 100 and 5000 read the same.
        if (num < 100) {
            numText.setText(String.valueOf(num));
            setNumCardWidth(smallCardWidth);
        } else {
            numText.setText(R.string.pbn_draw_hints_num_more_than_99);
            setNumCardWidth(largeCardWidth);
        }
        this.number = num;
        // Clears any flag icon left by showNetworkError; the flag image is hidden here anyway.
        flagImage.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }
    
    public void showAd() {
        numCardFrame.setVisibility(VISIBLE);
        flagImage.setVisibility(INVISIBLE);
        numText.setVisibility(VISIBLE);
        numText.setText("AD");
        setNumCardWidth(smallCardWidth);
        flagImage.setImageDrawable(null);
        progressView.setProgressEnable(false);
        progressView.invalidate();
    }
    
    public void showNetworkError() {
        numCardFrame.setVisibility(VISIBLE);
        // Hides the text but keeps its content, so the card shows only the error flag icon.
        numText.setVisibility(INVISIBLE);
        flagImage.setVisibility(VISIBLE);
        progressView.setProgressEnable(false);
        progressView.invalidate();
        flagImage.setImageResource(R.drawable.ic_network_err);
    }
    
    public void restartAnimation() {
        if (animDrawable == null) {
            return;
        }
        // reset rewinds to the first frame, and the loop count is set again before start, so each
        // call plays one pass from the beginning.
        animDrawable.reset();
        animDrawable.setLoopCount(1);
        animDrawable.start();
    }
    
    /**
     * The cast needs the card's layout params to be FrameLayout params. Setting them back triggers
     * a new layout at the given pixel width.
     */
    private void setNumCardWidth(int width) {
        LayoutParams layoutParams
                = (LayoutParams) numCardFrame.getLayoutParams();
        layoutParams.width = width;
        numCardFrame.setLayoutParams(layoutParams);
    }
    
}
