/*
 * Connects the app to a short-video app through its open SDK. init registers the client
 * configuration with TikTokOpenApiFactory, and every other method builds an API object from that
 * factory when it runs; the class holds no state of its own. checkAvailable gates sharing through
 * an A/B group, local video codec support, app installation and share support, in that order.
 * shareVideo then hands file paths to the installed app.
 */
package com.minovex.business.tiktok;

import android.content.Context;

import com.bumptech.glide.util.Preconditions;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.open.aweme.base.DYVideoObject;
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.share.Share;
import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.abtest.AbTestManager;
import com.minovex.common.utils.IntentUtil;
import com.minovex.library.base.ToastUtil;
import com.ober.ovideo.VideoSupport;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;

import paint.by.number.pixel.art.coloring.drawing.puzzle.TiktokEntryActivity;

public final class TiktokShareImpl implements TiktokShare {

    private TiktokShareImpl() {
    }

    public static TiktokShare create() {
        return new TiktokShareImpl();
    }

    @Override
    public void init() {
        LogUtil.info("TiktokSdkCN", "init start");
        TikTokOpenApiFactory.init(new TikTokOpenConfig("YOUR_DOUYIN_CLIENT_KEY"));
        LogUtil.info("TiktokSdkCN", "init end");
    }

    @Override
    public void shareVideo(Context context, String... videoPaths) {
        LogUtil.info("TiktokSdkCN", "shareVideo");
        // Glide's Preconditions throws NullPointerException here, before any SDK object is made.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(videoPaths);
        LogUtil.debug("TiktokSdkCN", "tiktok create api");
        TiktokOpenApi tiktokAPI = TikTokOpenApiFactory.create(context);
        LogUtil.debug("TiktokSdkCN", "assemble share request");

        Share.Request request = new Share.Request();
        // Copies the varargs into a mutable ArrayList for the SDK's video object; a call with no
        // paths passes an empty list.
        ArrayList<String> videoPathList = new ArrayList<>(Arrays.asList(videoPaths));
        DYVideoObject videoObject = new DYVideoObject();
        videoObject.mVideoPaths = videoPathList;
        request.mMediaContent = new DYMediaContent(videoObject);
        request.mState = "pbn";
        // The share request carries TiktokEntryActivity's class name as the local entry, so
        // renaming or moving that activity changes what is sent.
        request.callerLocalEntry = TiktokEntryActivity.class.getName();
        request.mTargetApp = 1;
        LogUtil.debug("TiktokSdkCN", "call share");
        tiktokAPI.share(request);
    }

    @Override
    public Observable<Boolean> checkAvailable() {
        LogUtil.info("TiktokSdkCN", "shareVideo");
        // fromCallable defers every check until subscription and runs it on whatever scheduler the
        // subscriber chooses.
        return Observable.fromCallable(TiktokShareImpl::checkAvailableInternal);
    }

    private static Boolean checkAvailableInternal() throws Exception {
        // Users in A/B group "a" get false with no toast or log.
        if ("a".equals(AbTestManager.getInstance().getConfig(App.getInstance()).tiktokShareGroup)) {
            return false;
        }

        if (!VideoSupport.initCodec()) {
            LogUtil.warn("TiktokSdkCN", "ovideo not support");
            // The debug toast is posted to the UI thread because this callable may run on a
            // background thread.
            ToastUtil.runOnUiThread(TiktokShareImpl::logOvideoNotSupported);
            return Boolean.FALSE;
        }

        TiktokOpenApi tiktokOpenApi = TikTokOpenApiFactory.create(App.getInstance());
        // The install check runs before the share-support check, and only the codec and install
        // failures show a toast.
        if (!tiktokOpenApi.isAppInstalled(1)) {
            LogUtil.warn("TiktokSdkCN", "AWEME not installed");
            ToastUtil.runOnUiThread(TiktokShareImpl::logAwemeNotInstalled);
            return Boolean.FALSE;
        }

        if (!tiktokOpenApi.isAppSupportShare(1)) {
            LogUtil.warn("TiktokSdkCN", "AWEME share not support");
            return Boolean.FALSE;
        }

        return true;
    }

    private static void logOvideoNotSupported() {
        ToastUtil.show("debug:ovideo NOT support");
    }

    private static void logAwemeNotInstalled() {
        ToastUtil.show("debug:AWEME NOT installed");
    }

    @Override
    public boolean isInstalled() {
        return TikTokOpenApiFactory.create(App.getInstance())
                .isAppInstalled(1);
    }

    @Override
    public boolean canOpenProfile(Context context, int uid) {
        return IntentUtil.openUri(context, "snssdk1128://user/profile/10000000000001");
    }
}
