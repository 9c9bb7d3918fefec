/*
 * Initializes the ironSource demand-only SDK for interstitial and rewarded-video units and records
 * the result in a single static tracker exposed by getPlatform. A null activity marks the tracker
 * failed; when shouldInit says no, it returns false without touching the SDK. The registry's
 * dispatch listeners are installed before the init calls so the SDK's callbacks reach
 * per-placement listeners. It returns true only after both init calls have run and the state is
 * set to Success.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.ironsource;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.minovex.adsdk.adsdk_lib.adplatform.ADPlatformSDKInitState;
import com.minovex.adsdk.adsdk_lib.adplatform.PlatformInitTracker;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;

public class IronSourceInitializer {

    static PlatformInitTracker sdkPlatform = new PlatformInitTracker();

    public static PlatformInitTracker getPlatform(){
        return sdkPlatform;
    }

    public static boolean initialize(Activity activity, String appKey){
        if(activity == null){
            sdkPlatform.setInitState(ADPlatformSDKInitState.Failure);
            return false;
        }

        if(!sdkPlatform.shouldInit()){
            return false;
        }

        // 设置 ISDemandOnly 监听器（监听 API 的回调）
        IronSourceListenerRegistry.registerListeners();

        // 初始化 ISDemandOnly SDK
        AdLog.log( "[ironsource] initISDemandOnly for INTERSTITIAL");
        IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
        AdLog.log( "[ironsource] initISDemandOnly for REWARDED_VIDEO");
        IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
        sdkPlatform.setInitState(ADPlatformSDKInitState.Success);
        return true;
    }
}
