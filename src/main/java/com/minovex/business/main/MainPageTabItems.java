/*
 * Reads MainTabConfig.tabItems as a flat array with four slots per tab: type, title resource,
 * checked icon, normal icon. Each getter reads index pos * 4 plus that slot's offset.
 */
package com.minovex.business.main;

/** The bottom tabs as MainTabConfig lists them: type, title, checked and normal icon of each. */
public class MainPageTabItems {

    public enum MainPageType {
        PageType_Library, PageType_Daily, PageType_Activity, PagetType_MyWorks
    }

    public static int getCount() {
        // Integer division drops a partial tab at the end, so 14 slots give 3 tabs.
        return MainTabConfig.tabItems.length / 4;
    }

    public static MainPageType getType(int pos) {
        return (MainPageType) MainTabConfig.tabItems[pos * 4];
    }

    public static int getTitleRes(int pos) {
        return (Integer) MainTabConfig.tabItems[pos * 4 + 1];
    }

    public static int getIconRes(int pos, boolean checked) {
        return (Integer) MainTabConfig.tabItems[pos * 4 + (checked ? 2 : 3)];
    }
}
