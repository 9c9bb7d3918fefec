/*
 * Lets ad code ask for the current activity at the moment it needs one.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.app.Activity;

/** Answers the activity in front, which may change between calls. */
public interface AdActivityHolder {
    Activity getActivity();
}
