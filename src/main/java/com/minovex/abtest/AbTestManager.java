/*
 * One shared manager holds one shared AbTestConfig. Each getConfig call refreshes the four group
 * fields from prefs and returns that same object, so every caller sees one instance. localCenter
 * and updateDialogSwitches are never set here.
 */
package com.minovex.abtest;

import android.content.Context;

import com.minovex.library.base.PrefUtil;

import java.util.Random;

/**
 * Hands out the app's A/B configuration, a plain local one. Each install gets its groups once,
 * drawn at random between "a" and "b" and kept in prefs.
 */
public class AbTestManager {
    private static final AbTestManager INSTANCE = new AbTestManager();
    private final AbTestConfig config = new AbTestConfig();
    private final Random random = new Random();

    public static AbTestManager getInstance() {
        return INSTANCE;
    }

    public AbTestConfig getConfig(Context context) {
        config.group = group("ab_group");
        config.dailyGroup = group("ab_daily_group");
        config.tiktokShareGroup = group("ab_tiktok_share_group");
        config.tiktokBannerGroup = group("ab_tiktok_banner_group");
        return config;
    }

    /** The install's group under the key; the first call draws it. */
    private String group(String key) {
        // A stored group always wins, and only a missing key triggers a draw, so a group never
        // changes once written. For example, if the first call draws "a", every later call reads
        // "a".
        String group = PrefUtil.getString(key, null);
        if (group == null) {
            group = random.nextBoolean() ? "a" : "b";
            PrefUtil.putString(key, group);
        }
        return group;
    }
}
