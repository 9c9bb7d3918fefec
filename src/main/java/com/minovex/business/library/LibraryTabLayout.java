/*
 * Tab strip for the library pager, built on SmartTabLayout. Each default tab uses the app
 * typeface, or the bold default typeface when the app has none, and gets top and bottom margins
 * from R.dimen.s15. When the app reports shouldScrollTabsToEnd at construction, the first layout
 * that has tabs scrolls the strip once to its end.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.LogUtil;
import com.minovex.App;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.shuzizitianse.R;

public class LibraryTabLayout extends SmartTabLayout {

    /**
     * Read once in every constructor and cleared after the single scroll.
     */
    private boolean pendingScroll = false;
    private Context context;

    public LibraryTabLayout(Context context) {
        super(context);
        loadFlags();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFlags();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFlags();
        this.context = context;
    }

    private void loadFlags() {
        pendingScroll = App.getInstance().shouldScrollTabsToEnd();
    }

    @Override
    protected TextView createDefaultTabView(CharSequence text) {
        TextView tv = super.createDefaultTabView(text);

        Typeface typeface = App.getInstance().getTypeface();
        if (typeface != null) {
            tv.setTypeface(typeface);
        } else {
            // setTypeface with a null typeface and BOLD selects the bold default typeface.
            tv.setTypeface(typeface, Typeface.BOLD);
        }
        // The cast relies on the parent's tab view carrying LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);
        lp.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);

        return tv;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScroll) {
            // With no tabs yet, pendingScroll stays true and the scroll is tried again on a later
            // layout.
            if (tabStrip == null || tabStrip.getChildCount() <= 0) {
                return;
            }
            try {
                // The flag is cleared before scrolling, so an exception does not cause a retry on
                // every layout.
                pendingScroll = false;
                // scroll once to the end of the tab strip
                int dx = tabStrip.getChildCount() * tabStrip.getChildAt(0).getWidth();
                scrollTo(dx, 0);
                LogUtil.info("LibraryTabLayout", "l:" + l + " t:" + t + " r:" + r + " b:" + b + " width:" + dx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
