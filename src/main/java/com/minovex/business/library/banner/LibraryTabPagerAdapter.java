/*
 * A pager adapter that tells each page, through PageVisibilityCallback, when it becomes or stops
 * being the primary page.
 */
package com.minovex.business.library.banner;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.minovex.common.base.PageVisibilityCallback;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class LibraryTabPagerAdapter extends com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter {

    /**
     * Held weakly so the adapter does not keep a page alive. Once the page is collected, the next
     * call treats its page as the first and sends no hidden event.
     */
    private WeakReference<PageVisibilityCallback> currentItem;

    public LibraryTabPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Every page object must implement PageVisibilityCallback, or this cast throws.
        PageVisibilityCallback callback = (PageVisibilityCallback) object;
        if (currentItem == null || currentItem.get() == null) {
            callback.onVisibilityChanged(true);
            currentItem = new WeakReference<>(callback);
            return;
        }
        // setPrimaryItem repeats for the same page, and an unchanged page gets no event.
        if (callback == currentItem.get()) return;
        currentItem.get().onVisibilityChanged(false);
        callback.onVisibilityChanged(true);
        currentItem = new WeakReference<>(callback);

    }
}
