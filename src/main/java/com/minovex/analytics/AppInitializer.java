/*
 * Reads the A/B config, which draws the groups on a fresh install. It passes the picture-access
 * group to Analytics.LaunchApp.loadConfigDeferred.
 */
package com.minovex.analytics;

import com.minovex.App;
import com.minovex.abtest.AbTestManager;

/** Readies what the analytics report at start: the A/B group the app runs with. */
final class AppInitializer {
    private AppInitializer() {
    }

    static void init(App app) {
        Analytics.LaunchApp.loadConfigDeferred(AbTestManager.getInstance().getConfig(app).group);
    }
}
