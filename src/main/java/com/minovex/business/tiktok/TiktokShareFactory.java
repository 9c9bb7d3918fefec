/*
 * Picks between the SDK-backed share implementation and an inert one, so callers keep one
 * TiktokShare type whether or not the feature is on.
 */
package com.minovex.business.tiktok;

import android.content.Context;

import io.reactivex.Observable;

public final class TiktokShareFactory {

    /**
     * When init is false, every check on the returned object reports false and every action does
     * nothing.
     */
    public static TiktokShare create(boolean init) {
        if (init){
            return TiktokShareImpl.create();
        }
        return new NoOpTiktokShare();
    }

    private static class NoOpTiktokShare implements TiktokShare{

        @Override
        public void init() {
        }

        @Override
        public void shareVideo(Context context, String... videoPaths) {
        }

        @Override
        public boolean canOpenProfile(Context context, int uid) {
            return false;
        }

        @Override
        public boolean isInstalled() {
            return false;
        }

        @Override
        public Observable<Boolean> checkAvailable() {
            // Still emits a single false through an Observable, so subscribers get the same
            // one-value shape as the real implementation.
            return Observable.fromCallable(NoOpTiktokShare::noOpCheck);
        }

        private static Boolean noOpCheck() throws Exception {
            return false;
        }
    }
}
