/*
 * Saves a bitmap as a timestamped PNG in the cache share folder, wraps it in a FileProvider uri
 * and opens a share chooser, reporting each step to the listener.
 */
package com.minovex.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.minovex.common.utils.BitmapSaver;

import java.io.File;

/** Shares a bitmap: it is written to the cache as PNG and offered through a chooser. */
public final class ShareUtil {
    public interface ShareListener {
        void onSaveStarted();

        void onSaveFinished(Uri uri);

        void onShareResult(boolean success, Exception e);
    }

    private ShareUtil() {
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, ShareListener listener) {
        // The listener always hears onSaveStarted, then onSaveFinished with the uri or null, then
        // exactly one onShareResult.
        listener.onSaveStarted();
        File file = new File(new File(activity.getCacheDir(), "share"), "share_" + System.currentTimeMillis() + ".png");
        Uri uri = null;
        if (BitmapSaver.saveBitmap(bitmap, file)) {
            // FileProvider accepts only an authority declared for the app, here the package name
            // plus ".fileprovider".
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        }
        listener.onSaveFinished(uri);
        if (uri == null) {
            listener.onShareResult(false, null);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The receiving app gets read access to this one uri only through this flag.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, null));
            // Success means the chooser was started, not that anything was shared.
            listener.onShareResult(true, null);
        } catch (Exception e) {
            listener.onShareResult(false, e);
        }
    }
}
