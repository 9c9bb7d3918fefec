/*
 * Gates every analytics call on one static flag: init sets it from the stored consent, the mode
 * setters change it later, and each track or tag method passes its labelled parts to LogUtil only
 * while the flag is on.
 */
package com.minovex.common.analyze;

import android.os.Bundle;

import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.consent.ConsentChecker;

/**
 * Records the app's events, user tags and properties through LogUtil (tag "Analytics"), while the
 * user's consent allows it: from the stored choice at init, then as the consent screen sets it.
 */
public final class AnalyticsSdk {
    private static final String TAG = "Analytics";
    private static boolean enabled;

    private AnalyticsSdk() {
    }

    public static void init(App app) {
        // Nothing is recorded before init unless a mode setter has run, because the flag starts
        // false.
        enabled = ConsentChecker.isGiven();
    }

    /** Turns recording on or off (the consent choice). */
    public static void setDebugMode(boolean enable) {
        enabled = enable;
    }

    /** The same switch, for a release build. */
    public static void setReleaseMode(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void trackEvent(String category, String action) {
        record("event", category, action);
    }

    public static void trackEventWithValue(String category, String action, String value) {
        record("event", category, action, value);
    }

    public static void trackEventWithCount(String category, String action, long count) {
        record("event", category, action, count);
    }

    public static void trackEventBundle(String category, Bundle bundle) {
        record("event", category, bundle);
    }

    public static void trackLabeledEvent(String label, String event) {
        record("labeled", label, event);
    }

    public static void setUserTag(String category, String tag) {
        record("tag", category, tag);
    }

    public static void reportUserTag(String category, String tag) {
        record("report tag", category, tag);
    }

    public static void setUserProperty(String category, String value, String name) {
        // The name is recorded before the value, the reverse of the parameter order.
        record("property", category, name, value);
    }

    /**
     * Every public method funnels through here, so one check covers them all.
     */
    private static void record(Object... parts) {
        if (enabled) LogUtil.i(TAG, parts);
    }
}
