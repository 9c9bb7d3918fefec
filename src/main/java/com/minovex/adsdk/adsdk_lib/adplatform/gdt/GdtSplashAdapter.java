/*
 * Loads a GDT splash ad into the activity's adSplash view. loadAd takes the current activity from
 * AdActivityHolder and reports code -1 through onLoadFailed if it is missing or destroyed.
 * Otherwise it builds a SplashAD bound to that view with this as listener, and the instance is not
 * kept. SDK callbacks map no ad to reportError, dismissal to dismissSplash and a click to
 * notifyClicked. renderAd only shows the container and calls notifyShown.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.adsdk_lib.res.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.AdActivityHolder;
import com.minovex.adsdk.adsdk_lib.impl.base.SplashAdapterBase;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdapter extends SplashAdapterBase implements SplashADListener {

    private String appId;
    private String posId;
    private Activity activity;
    private AdActivityHolder activityHolder;

    public GdtSplashAdapter(AdActivityHolder activityHolder, Context context, String appId, String posId) {
        super(context);
        this.posId = posId;
        this.appId = appId;
        this.activityHolder = activityHolder;
    }

    @Override
    protected void clearContainer(View container) {
        if (container != null) {
            ((ViewGroup) container).removeAllViews();
        }
        // The activity is dropped so that no reference is held between loads; loadAd reads it
        // again from the holder.
        activity = null;
    }

    @Override
    protected View renderAd(Context context, View container, String posId) {
        container.setVisibility(View.VISIBLE);
        notifyShown();
        return container;
    }


    @Override
    protected void loadAd(View container) {
        // Net effect: activity always ends up equal to the holder's current activity.
        if (activity != activityHolder.getActivity())
            activity = activityHolder.getActivity();
        if (activity == null || activity.isDestroyed()) {
            onLoadFailed(new AdError(-1, " activity is null or destroyed"));
            return;
        }

        int fetchDelay = 3000;
        // The activity's layout must contain adSplash, or findViewById returns null and
        // setVisibility throws a NullPointerException.
        View splashContainer = activity.findViewById(AdResourceIds.adSplash);
        splashContainer.setVisibility(View.VISIBLE);
        // Constructing SplashAD is the only load call here, and 3000 is passed as its fetch delay.
        new SplashAD(activity, (ViewGroup) splashContainer, appId, posId, this, fetchDelay);
    }

    public void show(View containerView) {
        showAd(containerView, posId);
    }

    public void onLoadFailed(AdError error) {
        reportError(error.getErrorMsg(), error.getErrorCode());
    }

    @Override
    public void onADDismissed() {
        super.dismissSplash();
    }

    @Override
    public void onNoAD(AdError adError) {
        reportError(adError.getErrorMsg(), adError.getErrorCode());
    }

    @Override
    public void onADPresent() {
        // noop
    }

    @Override
    public void onADClicked() {
        super.notifyClicked();
    }

    @Override
    public void onADTick(long l) {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    protected boolean isRenderable() {
        return true;
    }
}
