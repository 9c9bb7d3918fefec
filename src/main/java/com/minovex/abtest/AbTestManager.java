package com.minovex.abtest;

import android.content.Context;

/** Hands out the app's A/B configuration, a plain local one. */
public class AbTestManager {
    private static final AbTestManager INSTANCE = new AbTestManager();
    private final AbTestConfig config = new AbTestConfig();

    public static AbTestManager getInstance() {
        return INSTANCE;
    }

    public AbTestConfig getConfig(Context context) {
        return config;
    }
}
