/*
 * Holds one network's init state. shouldInit answers true for both NotInit and Failure, so a
 * failed init is tried again on the next call.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

/** Whether a network's SDK still needs its init: not once it succeeded. */
public class PlatformInitTracker {
    private ADPlatformSDKInitState state = ADPlatformSDKInitState.NotInit;

    public void setInitState(ADPlatformSDKInitState state) {
        this.state = state;
    }

    public boolean shouldInit() {
        return state != ADPlatformSDKInitState.Success;
    }
}
