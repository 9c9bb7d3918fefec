/*
 * Stand-in for the banner carousel library (com.youth.banner), which no registry here serves:
 * a ViewPager of pages made and bound by the app's image loader, with page dots and auto play.
 */
package com.youth.banner.loader;

import android.view.View;

/** The views of one banner page. */
public abstract class BannerViewHolder {
    public abstract View getItemView();
}
