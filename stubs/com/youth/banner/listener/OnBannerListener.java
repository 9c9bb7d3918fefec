/*
 * Stand-in for the banner carousel library (com.youth.banner), which no registry here serves:
 * a ViewPager of pages made and bound by the app's image loader, with page dots and auto play.
 */
package com.youth.banner.listener;

import com.youth.banner.loader.BannerViewHolder;

public interface OnBannerListener {
    void onBannerClick(BannerViewHolder holder, int position);
}
