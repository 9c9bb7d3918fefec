/*
 * Declares the video-sharing contract: setup, sharing one or more video files, opening a profile,
 * and install and availability checks.
 */
package com.minovex.business.tiktok;

import android.content.Context;

import io.reactivex.Observable;

public interface TiktokShare {

    void init();

    void shareVideo(Context context, final String... videoPaths);

    boolean canOpenProfile(Context context, int uid);

    boolean isInstalled();

    Observable<Boolean> checkAvailable();

}
