/*
 * Lists the bottom tabs as a flat array of four fields per tab; the tab order is set by position
 * in the array.
 */
package com.minovex.business.main;

import com.shuzizitianse.R;

/**
 * Fields for tab i start at index 4*i. For the third tab, with i = 2, the type is at 8, the title
 * at 9, the checked icon at 10 and the normal icon at 11.
 */
public class MainTabConfig {

    // 每个tab有4个属性：页面类型、文案资源id、选中图标资源id、正常图标资源id
    public static Object[] tabItems = new Object[]{
            MainPageTabItems.MainPageType.PageType_Library,
            R.string.pbn_main_bottom_tab_0,
            R.drawable.ic_main_library_checked,
            R.drawable.ic_main_library_normal,

            MainPageTabItems.MainPageType.PageType_Daily,
            R.string.pbn_main_bottom_tab_1,
            R.drawable.ic_main_daily_checked,
            R.drawable.ic_main_daily_normal,

            MainPageTabItems.MainPageType.PagetType_MyWorks,
            R.string.pbn_main_bottom_tab_2,
            R.drawable.ic_main_self_checked,
            R.drawable.ic_main_self_normal,

            MainPageTabItems.MainPageType.PageType_Activity,
            R.string.pbn_main_bottom_tab_3,
            R.drawable.ic_main_news_checked,
            R.drawable.ic_main_news_normal
    };
}
