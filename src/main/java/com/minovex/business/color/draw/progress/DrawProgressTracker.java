/*
 * Wraps one activity and a share manager made for it: share hands the picture id straight to the
 * manager, while save first checks the storage write permission through Dexter.
 */
package com.minovex.business.color.draw.progress;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.karumi.dexter.Dexter;
import com.minovex.business.color.share.ImageShareManager;
import com.minovex.permission.PermissionRationale;
import com.shuzizitianse.R;

/** Saves a finished picture to the gallery (after the storage permission) or shares it. */
public class DrawProgressTracker {
    private final Activity activity;
    private final ImageShareManager shareManager;

    public DrawProgressTracker(Activity activity) {
        this.activity = activity;
        this.shareManager = new ImageShareManager(activity);
    }

    public void trackShare(View root, String id) {
        shareManager.shareImage(activity, id);
    }

    /**
     * The listener is built on root with the storage message and a settings button, and calls
     * saveImage only on a grant; check() starts the request.
     */
    public void trackSave(View root, String id) {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(PermissionRationale.PermissionSnackbarBuilder
                        .with(root, R.string.pbn_alert_storage_required_download)
                        .withOpenSettingsButton(R.string.pbn_common_btn_settings)
                        .withGrantedListener(response -> shareManager.saveImage(id))
                        .build())
                .check();
    }
}
