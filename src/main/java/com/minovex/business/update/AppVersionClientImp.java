/*
 * Fetches remote update info at most once per day and reports it to a callback on the main thread.
 * fetch checks the timestamp stored by setUpdateDialogShowed before making a request. It keeps the
 * subscription so that a new fetch or cancel can drop a pending one. It also hands out the path of
 * the last downloaded package saved by ApkDownloadService.
 */
package com.minovex.business.update;

import android.support.v4.util.Consumer;

import com.common.log.LogUtil;
import com.minovex.AppConfig;
import com.minovex.business.update.v2.AppVersionClient;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.PrefUtil;
import com.minovex.restful.bean.UpdateResp;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AppVersionClientImp implements AppVersionClient {
    private static final String TAG = "AppVersionClientImp";
    private Disposable mFetchCall;

    private AppVersionClientImp() {
    }

    public static AppVersionClient create() {
        return new AppVersionClientImp();
    }

    @Override
    public String baseUrl() {
        return AppConfig.baseUrl;
    }

    @Override
    public void fetch(Consumer<UpdateResp> callback) {
        LogUtil.debug(TAG, "fetch");
        // Disposing the earlier request first means only the latest fetch can reach its callback.
        if (mFetchCall != null) {
            mFetchCall.dispose();
        }

        long updateShownTime = UpdateShownStore.getUpdateShownTime();
        // The timestamp defaults to 0, which is never today, so the first fetch goes to the
        // network; after setUpdateDialogShowed, every fetch on the same day gets null.
        if (DateUtil.isToday(updateShownTime)) {
            LogUtil.warn(TAG, "today has showed");
            callback.accept(null);
            return;
        }

        ColorImageRepo.getInstance().fetchUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateResp>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mFetchCall = disposable;
                    }

                    @Override
                    public void onNext(UpdateResp response) {
                        deliverResponse(response);
                    }

                    private void deliverResponse(UpdateResp response) {
                        callback.accept(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.error(TAG, e.getMessage());
                        e.printStackTrace();
                        // Errors also give null, so callers cannot tell a failure apart from the
                        // daily skip.
                        callback.accept(null);
                    }

                    // Nothing happens on completion; the callback is called only from onNext,
                    // onError or the daily skip.
                    @Override
                    public void onComplete() {

                    }
                })
        ;


    }

    @Override
    public void cancel() {
        if (mFetchCall != null) {
            mFetchCall.dispose();
        }
    }

    @Override
    public void setUpdateDialogShowed() {
        UpdateShownStore.markUpdateShown();
    }



    private static class UpdateShownStore {
        static void markUpdateShown() {
            PrefUtil.putLong("update_showed_timestamp", System.currentTimeMillis());
        }

        static long getUpdateShownTime() {
            return PrefUtil.getLong("update_showed_timestamp", 0L);
        }

    }

    @Override
    public String getLastDownloadedFilePath() {
        String lastDownloadedFile = ApkDownloadService.getLastDownloadedFile();
        if (lastDownloadedFile != null) {
            ApkDownloadService.setLastDownloadedFile(null);
        }
        return lastDownloadedFile;
    }
}
