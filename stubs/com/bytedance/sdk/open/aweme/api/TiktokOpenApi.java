/*
 * Stand-in for the Douyin open SDK, which no registry serves: called members only. "Installed"
 * is answered from the package manager (the Douyin app's package); a share request opens the
 * Douyin app when it is there, and its result comes back to the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.BDApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface TiktokOpenApi {
    /** 1: Douyin. */
    boolean isAppInstalled(int targetApp);

    boolean isAppSupportShare(int targetApp);

    boolean share(Share.Request request);

    /** Reads a result the Douyin app sent back; false when the intent holds none. */
    boolean handleIntent(Intent intent, BDApiEventHandler handler);
}
