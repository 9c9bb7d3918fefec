/*
 * Checks off the main thread whether an image may open, and delivers the answer on the main
 * thread, for one pending check at a time.
 */
package com.minovex.common.unlock;

import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.ImgEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Whether a picture may open: a locked one (access 10) needs its unlock record. */
public class UnlockChecker {
    private Disposable pending;

    public interface Callback {
        void onResult(boolean unlocked);
    }

    public void check(String imageId, Callback callback) {
        // Disposing an earlier check first means only the latest request's callback runs.
        release();
        pending = Observable.fromCallable(() -> isUnlocked(imageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, Throwable::printStackTrace);
    }

    private static boolean isUnlocked(String imageId) {
        ColorDatabase db = ColorImageRepo.getInstance().getDatabase();
        ImgEntity entity = db.imgDao().get(imageId);
        // An id with no row, or any access other than 10, counts as unlocked. Otherwise the image
        // needs a row in the extra table.
        return entity == null || entity.getAccess() != 10 || db.imgExtraDao().get(imageId) != null;
    }

    public void release() {
        if (pending != null) {
            pending.dispose();
        }
    }
}
