/*
 * Stand-in for the banner carousel library (com.youth.banner), which no registry here serves:
 * a ViewPager of pages made and bound by the app's image loader, with page dots and auto play.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.ViewGroup;

/** Makes a banner page and binds an item to it. */
public interface ImageLoaderInterface<T extends BannerViewHolder> {
    void displayImage(int position, Context context, Object path, T holder);

    T onCreateViewHolder(ViewGroup parent, Context context);
}
