/*
 * Stand-in for the Douyin open SDK, which no registry serves: called members only. "Installed"
 * is answered from the package manager (the Douyin app's package); a share request opens the
 * Douyin app when it is there, and its result comes back to the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.DYMediaContent;
import com.bytedance.sdk.open.aweme.common.BaseResp;

public class Share {
    public static class Request {
        public DYMediaContent mMediaContent;
        public String mState;
        public String callerLocalEntry;
        public String mHashTag;
        public int mTargetApp;
    }

    public static class Response extends BaseResp {
        public String mState;
    }
}
