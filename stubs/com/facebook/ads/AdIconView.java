/*
 * Stand-in for the Facebook Audience Network SDK together with its ad server (the served SDK
 * cannot load an ad without that server): called members only; the ads are plain, see
 * adnetworks.StandInAds.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
