/*
 * Keeps three preference values: the hint balance, the day the daily free hints were last given,
 * and a no-reminder flag. Balance changes read the stored count and write a new one back.
 */
package com.minovex.business.pay;

import com.minovex.data.time.DateUtils;
import com.minovex.library.base.PrefUtil;

/** The user's hints and the VIP's daily free hints, kept in preferences. */
public final class TipsStorage {
    public static final int DAILY_FREE_TIPS = 3;
    private static final String KEY_TIPS = "tips_count";
    private static final String KEY_DAILY_RECEIVED = "tips_daily_received";
    private static final String KEY_NOT_REMIND = "tips_daily_not_remind";

    private TipsStorage() {
    }

    public static int getTips() {
        return PrefUtil.getInt(KEY_TIPS, 0);
    }

    public static void addTips(int count) {
        // A negative count lowers the balance, and the sum is stored as is with no bound.
        PrefUtil.putInt(KEY_TIPS, getTips() + count);
    }

    /** Spends one hint; false when none is left. */
    public static boolean useTip() {
        int tips = getTips();
        // A balance of zero or below spends nothing and leaves the stored value unchanged.
        if (tips <= 0) return false;
        PrefUtil.putInt(KEY_TIPS, tips - 1);
        return true;
    }

    public static boolean isDailyTipsReceived() {
        // True only when the stored day equals today's value, so the flag turns false by itself
        // when the day changes.
        return PrefUtil.getInt(KEY_DAILY_RECEIVED, 0) == DateUtils.getToday();
    }

    /** Gives today's free hints. */
    public static void receiveDailyTips() {
        // Records today before adding the hints. This method does not check isDailyTipsReceived,
        // so every call adds DAILY_FREE_TIPS again.
        PrefUtil.putInt(KEY_DAILY_RECEIVED, DateUtils.getToday());
        addTips(DAILY_FREE_TIPS);
    }

    public static boolean isNotRemind() {
        return PrefUtil.getBoolean(KEY_NOT_REMIND, false);
    }

    public static void setNotRemind(boolean notRemind) {
        PrefUtil.putBoolean(KEY_NOT_REMIND, notRemind);
    }
}
