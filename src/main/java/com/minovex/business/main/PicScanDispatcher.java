/*
 * Runs three storage checks for one picture on the IO scheduler and hands the PicScanResult to the
 * callback on the main thread. Each call to check disposes the pending scan first, so only the
 * latest request calls back. Callers call release when they leave.
 */
package com.minovex.business.main;

import android.support.v4.util.Consumer;

import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Looks at a picture's stored files off the main thread: saved progress, and opened before. */
public class PicScanDispatcher {
    private Disposable pending;

    public static class PicScanResult {
        public boolean hasProgress;
        /** The picture has its completion record. */
        public boolean finished;
        /** The picture's files are on disk: it was opened before. */
        public boolean scanned;
    }

    public void check(String imageId, Consumer<PicScanResult> callback) {
        // Disposing here keeps a slow earlier scan from calling back after a newer picture was
        // asked for.
        release();
        // If a storage call throws, the error handler only prints the stack trace and the callback
        // never runs.
        pending = Observable.fromCallable(() -> scan(imageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::accept, Throwable::printStackTrace);
    }

    private static PicScanResult scan(String imageId) {
        PicScanResult result = new PicScanResult();
        // Saved progress, the completion record and the main file are checked separately, so any
        // mix of the three flags can come back.
        result.hasProgress = ColorStorage.hasSavedProgress(imageId);
        result.finished = ColorStorage.hasInfoFile(imageId);
        result.scanned = ColorFiles.mainFile(imageId).exists();
        return result;
    }

    public void release() {
        if (pending != null) {
            pending.dispose();
        }
    }
}
