/*
 * Stand-in for the Douyin open SDK, which no registry serves: called members only. "Installed"
 * is answered from the package manager (the Douyin app's package); a share request opens the
 * Douyin app when it is there, and its result comes back to the caller's entry activity.
 */
package com.bytedance.sdk.open.aweme.common;

public class BaseResp {
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = -2;
    public int errorCode;
    public String errorMsg;
}
