/*
 * Forwards a picture's finish, download and share to the matching Analytics.PictureFinish event,
 * with the picture id passed unchanged.
 */
package com.minovex.analytics;

/** Reports what happened to a finished picture. */
public final class StatsReporter {
    private StatsReporter() {
    }

    public static void reportFinish(String picId) {
        Analytics.PictureFinish.finish(picId);
    }

    public static void reportDownload(String picId) {
        Analytics.PictureFinish.download(picId);
    }

    public static void reportShare(String picId) {
        Analytics.PictureFinish.share(picId);
    }
}
