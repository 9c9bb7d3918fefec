/*
 * Stand-in for the Toutiao (Pangle CN) ad SDK, which no registry serves: called members only; the
 * ads are plain, see adnetworks.StandInAds.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
