/*
 * Builds the main screen's tab fragments from MainPageTabItems and tells each fragment when it
 * becomes or stops being the visible page. getItem picks a fragment class by tab type, with the
 * daily tab depending on the A/B group, and passes the position to BaseMainFragment instances.
 * setPrimaryItem keeps only a weak reference to the current page, so the adapter does not keep a
 * fragment alive.
 */
package com.minovex.business.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.minovex.App;
import com.minovex.business.daily.v2.DailyFragment;
import com.minovex.business.daily.v2_a.DailyFragmentV2;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.news.NewsFragment;
import com.minovex.business.self.SelfFragment;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.base.PageVisibilityCallback;

import java.lang.ref.WeakReference;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Weak, so a destroyed fragment can be collected; a cleared reference is handled like having
     * no current page.
     */
    private WeakReference<PageVisibilityCallback> currentPage;
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MainPageTabItems.MainPageType type = MainPageTabItems.getType(position);
        BaseFragment fragment = null;
        switch (type) {
            case PageType_Library:
                fragment = new LibraryFragment();
                break;
            case PageType_Daily:
                // Uses the same A/B check as BaseMainFragment.isDailyV2, so the created class
                // matches the one that method expects.
                if(BaseMainFragment.isAbTestGroupA()) {
                    fragment = new DailyFragmentV2();
                } else {
                    fragment = new DailyFragment();
                }
                break;
            case PageType_Activity:
                fragment = new NewsFragment();
                break;
            case PagetType_MyWorks:
                fragment = new SelfFragment();
                break;
        }
        // Only BaseMainFragment subclasses get the position that isCurrentPage compares against.
        if(fragment instanceof BaseMainFragment) {
            ((BaseMainFragment) fragment).setPageIndex(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return MainPageTabItems.getCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return App.getInstance().getString(MainPageTabItems.getTitleRes(position));
    }

    // 切换当前页时通知新旧页面的可见状态
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Each page object must implement PageVisibilityCallback, or this cast throws.
        PageVisibilityCallback visibleInterface = (PageVisibilityCallback) object;
        if(visibleInterface == null) return;
        if(currentPage != null && currentPage.get() != null) {
            // ViewPager calls setPrimaryItem repeatedly for the same page, so an identical page
            // returns early and gets no repeated visibility calls.
            if (visibleInterface == currentPage.get()) {
                return;
            }
            currentPage.get().onVisibilityChanged(false);
            visibleInterface.onVisibilityChanged(true);
            currentPage = new WeakReference<>(visibleInterface);
        } else {
            visibleInterface.onVisibilityChanged(true);
            currentPage = new WeakReference<>(visibleInterface);
        }
    }
}
