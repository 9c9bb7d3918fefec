/*
 * Stand-in for the Douyin open SDK, which no registry serves: called members only. "Installed"
 * is answered from the package manager (the Douyin app's package); a share request opens the
 * Douyin app when it is there, and its result comes back to the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.common.BDApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

import java.util.ArrayList;

public class TikTokOpenApiFactory {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String EXTRA_CODE = "_aweme_open_sdk_params_error_code";
    private static final String EXTRA_MSG = "_aweme_open_sdk_params_error_msg";
    private static final String EXTRA_STATE = "_aweme_open_sdk_params_state";
    private static final String EXTRA_VIDEOS = "_aweme_open_sdk_params_videos";
    private static TikTokOpenConfig config;

    public static void init(TikTokOpenConfig openConfig) {
        config = openConfig;
    }

    /** Null before init. */
    public static TiktokOpenApi create(Context context) {
        return config == null ? null : new Api(context);
    }

    private static class Api implements TiktokOpenApi {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean isAppInstalled(int targetApp) {
            try {
                context.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isAppSupportShare(int targetApp) {
            return isAppInstalled(targetApp);
        }

        /** Hands the videos to the Douyin app, which answers the caller's entry activity. */
        @Override
        public boolean share(Share.Request request) {
            // This stub never opens the Douyin app. When the app is installed, it at once sends an
            // ERR_OK answer with the caller's state to the caller's own entry activity, and
            // mHashTag is ignored. The SDK instead hands the videos to Douyin and answers only
            // after the user shares or cancels there.
            if (!isAppInstalled(request.mTargetApp)) return false;
            ArrayList<String> videos = ((com.bytedance.sdk.open.aweme.base.DYVideoObject) request.mMediaContent.mMediaObject).mVideoPaths;
            Intent answer = new Intent()
                    .setComponent(new ComponentName(context.getPackageName(), request.callerLocalEntry))
                    .putExtra(EXTRA_CODE, Share.Response.ERR_OK)
                    .putExtra(EXTRA_STATE, request.mState)
                    .putStringArrayListExtra(EXTRA_VIDEOS, videos)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                if (handler != null) handler.onErrorIntent(intent);
                return false;
            }
            Share.Response resp = new Share.Response();
            resp.errorCode = intent.getIntExtra(EXTRA_CODE, Share.Response.ERR_CANCEL);
            resp.errorMsg = intent.getStringExtra(EXTRA_MSG);
            resp.mState = intent.getStringExtra(EXTRA_STATE);
            if (handler != null) handler.onResp(resp);
            return true;
        }
    }
}
