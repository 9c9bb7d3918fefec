/*
 * A singleton that counts events of each kind in preferences and checks a fixed table of
 * achievements against those counts; nothing is stored per achievement.
 */
package com.minovex.data.userachieve;

import com.minovex.library.base.PrefUtil;

/**
 * The user's achievements: each is reached by a number of events of one kind (pictures finished,
 * pictures shared), counted in preferences.
 */
public final class AchieveManager {
    public static final class Achievement {
        public final String title;
        public final AchieveEventData.AchieveEvent event;
        public final int goal;

        Achievement(String title, AchieveEventData.AchieveEvent event, int goal) {
            this.title = title;
            this.event = event;
            this.goal = goal;
        }
    }

    /**
     * Achievements of the same event share one count, so three finishes reach "First picture" but
     * not "Ten pictures".
     */
    public static final Achievement[] ACHIEVEMENTS = {
            new Achievement("First picture", AchieveEventData.AchieveEvent.FINISH, 1),
            new Achievement("Ten pictures", AchieveEventData.AchieveEvent.FINISH, 10),
            new Achievement("First share", AchieveEventData.AchieveEvent.SHARE, 1),
            new Achievement("Five shares", AchieveEventData.AchieveEvent.SHARE, 5),
    };
    private static final AchieveManager INSTANCE = new AchieveManager();

    public static AchieveManager getInstance() {
        return INSTANCE;
    }

    public static boolean isAchieveEnabled() {
        return true;
    }

    public void recordEvent(AchieveEventData.AchieveEvent event, Object data) {
        // Reads the current count, which starts at 0, and stores it plus one.
        PrefUtil.putInt(key(event), getCount(event) + 1);
    }

    public int getCount(AchieveEventData.AchieveEvent event) {
        return PrefUtil.getInt(key(event), 0);
    }

    public boolean isReached(Achievement achievement) {
        // An achievement is reached once the count meets the goal: 10 finishes reach a goal of 10.
        return getCount(achievement.event) >= achievement.goal;
    }

    /** How many achievements are reached. */
    public int getReachedCount() {
        // With 3 finishes and 1 share, "First picture" and "First share" are reached, which gives
        // 2.
        int n = 0;
        for (Achievement a : ACHIEVEMENTS) if (isReached(a)) n++;
        return n;
    }

    private static String key(AchieveEventData.AchieveEvent event) {
        // Keys come from enum names, such as "achieve_finish", so renaming a constant starts its
        // count again from 0.
        return "achieve_" + event.name().toLowerCase();
    }
}
