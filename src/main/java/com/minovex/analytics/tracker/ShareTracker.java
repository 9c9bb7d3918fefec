/*
 * Keeps a running share count and the day of the last share in prefs. Each track call raises the
 * count, then fires the daily tag whenever the stored day differs from today. The count tags fire
 * exactly when the count reaches 3 and 5, never again after.
 */
package com.minovex.analytics.tracker;

import com.minovex.analytics.Analytics;
import com.minovex.data.time.DateUtils;
import com.minovex.library.base.PrefUtil;

/** Counts the user's shares and tags the user at the first of a day, the 3rd and the 5th. */
public final class ShareTracker {
    private ShareTracker() {
    }

    public static void track() {
        int count = PrefUtil.getInt("tracker_share_count", 0) + 1;
        PrefUtil.putInt("tracker_share_count", count);
        if (PrefUtil.getInt("tracker_share_day", 0) != DateUtils.getToday()) {
            PrefUtil.putInt("tracker_share_day", DateUtils.getToday());
            Analytics.UserTags.marketingShare1picOneDay();
        }
        if (count == 3) Analytics.UserTags.marketingShare3pic();
        if (count == 5) Analytics.UserTags.marketingShare5pic();
    }
}
