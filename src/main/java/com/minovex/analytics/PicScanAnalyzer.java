/*
 * The clock starts when the object is created. Each opened picture reports the whole seconds since
 * then, so 12.8 s reports 12.
 */
package com.minovex.analytics;

import android.os.SystemClock;

/** Measures the time from the main screen's start to the first picture opened. */
public class PicScanAnalyzer {
    private final long startTime = SystemClock.elapsedRealtime();

    public void onImageOpened(String imageId) {
        Analytics.ScanPictureTime.clickPictureTime((SystemClock.elapsedRealtime() - startTime) / 1000);
    }
}
