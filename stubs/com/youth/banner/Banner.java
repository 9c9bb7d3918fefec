/*
 * Stand-in for the banner carousel library (com.youth.banner), which no registry here serves:
 * a ViewPager of pages made and bound by the app's image loader, with page dots and auto play.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.BannerViewHolder;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    /** Indicator gravities: 5 left, 6 centre, 7 right. */
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_RIGHT = 7;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<Object> items = new ArrayList<>();
    private final SparseArray<BannerViewHolder> holders = new SparseArray<>();
    private ImageLoaderInterface loader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                // After the last page this jumps straight back to page 0, while the library's
                // pager adds a copy of each end page so that it loops on without the jump.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            }
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        // The attrs are never read in this stub, so XML settings such as delay time, auto play or
        // indicator size have no effect, unlike the library.
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    public void setIndicatorGravity(int gravity) {
        int horizontal = gravity == INDICATOR_LEFT ? Gravity.LEFT : gravity == INDICATOR_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        indicator.requestLayout();
    }

    public void setDelayTime(int millis) {
        delayTime = millis;
    }

    public void setImageLoader(ImageLoaderInterface loader) {
        this.loader = loader;
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    public void setImages(List<?> list) {
        items.clear();
        items.addAll(list);
    }

    /** Shows the items given to setImages, one page each. */
    public void start() {
        // Unlike the library's start(), which also begins auto play when that is on (the default),
        // this never starts it; startAutoPlay must be called as well.
        holders.clear();
        pager.setAdapter(new Pages());
        indicator.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            indicator.addView(dot, lp);
        }
        showDot(pager.getCurrentItem());
    }

    /** Binds the item again on the pages that show it. */
    public void update(Object item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item && holders.get(i) != null) {
                loader.displayImage(i, getContext(), item, holders.get(i));
            }
        }
    }

    public void startAutoPlay() {
        stopAutoPlay();
        postDelayed(nextPage, delayTime);
    }

    public void stopAutoPlay() {
        removeCallbacks(nextPage);
    }

    public void releaseBanner() {
        stopAutoPlay();
        holders.clear();
    }

    private void showDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            BannerViewHolder holder = loader.onCreateViewHolder(container, getContext());
            holders.put(position, holder);
            loader.displayImage(position, getContext(), items.get(position), holder);
            View view = holder.getItemView();
            view.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClick(holder, position);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            holders.remove(position);
        }
    }
}
