/*
 * Makes sure extra data for an image key is stored. showReward first checks on an IO thread
 * whether the data is already there and reports result 1 if so; otherwise it shows the reward ad.
 * When the ad closes, a reward saves the data on an IO thread and then reports 1, while no reward
 * reports 4. Result 3 means the ad was not ready, and 5 means another request is pending.
 * setActivity and setCallback must be called before showReward; results arrive on the main thread.
 */
package com.minovex.business.library.reward;

import android.app.Activity;
import android.support.v4.util.Consumer;

import com.minovex.analytics.Analytics;
import com.minovex.business.ads.RewardAd;
import com.minovex.data.colorrepo.ColorImageRepo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Only one request is in flight at a time: pendingKey is non-null from showReward until a result
 * code reaches the callback, the lookup fails, or cancel/destroy clears it.
 */
public class RewardAdControllerImpl implements RewardAdController {
    private String pendingKey;
    private RewardAd rewardAd;
    private Consumer<Integer> callback;
    private Activity activity;
    private Disposable lookup;

    public static RewardAdController create() {
        return new RewardAdControllerImpl();
    }

    private RewardAdControllerImpl() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setCallback(Consumer<Integer> callback) {
        this.callback = callback;
    }

    @Override
    public void showReward(String imgKey) {
        // A null or finishing activity, or a null key, returns with no callback at all, so callers
        // get no result code in these cases.
        if (activity == null || imgKey == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // A second request made while one is pending gets result 5 and leaves the first request
        // running.
        if (pendingKey != null) {
            if (callback != null) {
                callback.accept(5);
            }
            return;
        }

        pendingKey = imgKey;

        Observable
                .fromCallable(() -> isDataCached(imgKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so destroy can dispose the lookup and stop handleResult from
                        // running after teardown.
                        lookup = d;
                    }

                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    public void handleResult(Boolean result) {
                        if (result) {
                            pendingKey = null;
                            if (callback != null) {
                                callback.accept(1);
                            }
                        } else {
                            showAd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup frees the slot but sends no result code.
                        pendingKey = null;
                    }

                    @Override
                    public void onComplete() {
                    }
                })
        ;

    }

    private static Boolean isDataCached(String imgKey) throws Exception {
        return ColorImageRepo.getInstance().loadImgExtra(imgKey) != null;
    }

    private void showAd() {

        initAd();

        // When the ad is not ready, this logs a failed rewarded result, frees the slot and reports
        // 3 without showing anything.
        if (!rewardAd.isReady(true)) {
            Analytics.AdRewardedResult.rewardedResult(2, false);
            pendingKey = null;
            if (callback != null) {
                callback.accept(3);
            }
            return;
        }

        // setShown is marked only when show succeeds; the analytics event records the outcome
        // either way.
        boolean adOpen = rewardAd.show(activity);
        if (adOpen) {
            rewardAd.setShown(true);
        }
        Analytics.AdRewardedResult.rewardedResult(2, adOpen);
    }

    private void saveDataAsync(String imgKey) {
        // pendingKey is what gets passed here, so a request cancelled before the ad closed arrives
        // as null and nothing is saved or reported.
        if (imgKey == null) return;

        Observable
                .fromCallable(() -> saveData(imgKey))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onSaved)
                .subscribe();
    }

    /**
     * Returns true because RxJava 2 fromCallable cannot emit null.
     */
    private static Boolean saveData(String imgKey) throws Exception {

        ColorImageRepo.getInstance().saveImgExtra(imgKey);
        return true;
    }

    private void onSaved(Boolean result) throws Exception {

        pendingKey = null;
        if (callback != null) {
            callback.accept(1);
        }
    }

    /**
     * Also cancels the ad unit if one was created; the lookup subscription and the callback stay
     * in place.
     */
    @Override
    public void cancel() {
        pendingKey = null;
        if (rewardAd != null) {
            RewardAd.cancelAd(rewardAd.adUnitId);
        }
    }

    @Override
    public void destroy() {
        cancel();
        if (lookup != null) {
            lookup.dispose();
        }
        pendingKey = null;
        rewardAd = null;
        callback = null;
        activity = null;
    }

    /**
     * The ad is created once, on first need, and its close callback is bound to onAdClosed.
     */
    private void initAd() {
        if (rewardAd == null) {
            rewardAd = new RewardAd("reward01");
            rewardAd.rewardCallback = this::onAdClosed;
        }
    }

    private void onAdClosed(String adUnitId, Boolean rewarded) {

        // The ad is reset on every close, rewarded or not, before the result is handled.
        if (rewardAd != null) {
            rewardAd.reset();
        }

        if (rewarded) {
            saveDataAsync(pendingKey);
        } else {
            pendingKey = null;
            if (callback != null) {
                callback.accept(4);
            }
        }
    }

}
