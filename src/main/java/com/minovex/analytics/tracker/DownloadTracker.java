/*
 * Keeps a running download count and the day of the last download in prefs. Each track call raises
 * the count, then fires the daily tag whenever the stored day differs from today. The count tags
 * fire exactly when the count reaches 3 and 5, never again after.
 */
package com.minovex.analytics.tracker;

import com.minovex.analytics.Analytics;
import com.minovex.data.time.DateUtils;
import com.minovex.library.base.PrefUtil;

/** Counts the user's downloads and tags the user at the first of a day, the 3rd and the 5th. */
public final class DownloadTracker {
    private DownloadTracker() {
    }

    public static void track() {
        int count = PrefUtil.getInt("tracker_download_count", 0) + 1;
        PrefUtil.putInt("tracker_download_count", count);
        if (PrefUtil.getInt("tracker_download_day", 0) != DateUtils.getToday()) {
            PrefUtil.putInt("tracker_download_day", DateUtils.getToday());
            Analytics.UserTags.marketingDownload1picOneDay();
        }
        if (count == 3) Analytics.UserTags.marketingDownload3pic();
        if (count == 5) Analytics.UserTags.marketingDownload5pic();
    }
}
