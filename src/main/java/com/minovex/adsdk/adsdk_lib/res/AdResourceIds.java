/*
 * Gives ad code fixed names for view ids in the app's R class. Ad layouts must use these ids for
 * their title, description, media, button, icon, choices and splash views.
 */
package com.minovex.adsdk.adsdk_lib.res;

import com.shuzizitianse.R;

/** The view ids an ad layout gives its parts. */
public final class AdResourceIds {
    public static final int adTitleTv = R.id.adTitleTv;
    public static final int adDescTv = R.id.adDescTv;
    public static final int adMediaView = R.id.adMediaView;
    public static final int adBtn = R.id.adBtn;
    public static final int adIconImg = R.id.adIconImg;
    public static final int adChoices = R.id.adChoices;
    public static final int adSplash = R.id.adSplash;

    private AdResourceIds() {
    }
}
