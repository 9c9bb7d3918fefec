/*
 * The three states of an ad network SDK's init. PlatformInitTracker starts at NotInit and treats
 * only Success as done.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

public enum ADPlatformSDKInitState {
    NotInit, Success, Failure
}
