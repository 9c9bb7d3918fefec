/*
 * Gives the finish screen one shared settings object whose answers are fixed: continue mode is off
 * and shouldFinish is true, so the next-picture path never runs.
 */
package com.minovex.business.color.draw.config;

import android.app.Activity;

/**
 * How the finish screen ends: in continue mode it has no close button and says "continue"; else
 * "next". With shouldFinish the flow ends there; else onContinue prepares the next picture.
 */
public final class ColorTypeConfig {
    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final ColorTypeConfig INSTANCE = new ColorTypeConfig();

    public static ColorTypeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isContinueMode() {
        return false;
    }

    public boolean shouldFinish() {
        return true;
    }

    /** Nothing needs preparing while every finish ends the flow. */
    public void onContinue(Activity activity) {
    }
}
