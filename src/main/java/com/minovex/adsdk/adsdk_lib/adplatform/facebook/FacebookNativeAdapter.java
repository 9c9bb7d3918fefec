/*
 * Loads one native ad per loadAd call and fills a layout inflated from layoutResId with its text,
 * call-to-action button, media and icon. loadAd applies a stored test device if there is one,
 * creates the ad and routes its SDK callbacks to the base notify methods. renderAd reads from the
 * ad that loadAd stored, and clearContainer empties the container and destroys the ad. refresh
 * passes the stored placement id to the inherited showAd.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.minovex.adsdk.adsdk_lib.res.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.base.NativeAdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one native ad at a time. Each loadAd replaces it, and clearContainer drops it.
 */
public class FacebookNativeAdapter extends NativeAdapterBase {

    /**
     * Set by loadAd and read by renderAd; null after clearContainer.
     */
    private NativeAd nativeAd;
    private String placementId;
    /**
     * Layout inflated for every render; its child ids come from AdResourceIds.
     */
    private int layoutResId;

    public FacebookNativeAdapter(Context context, String placementId, int layoutResId){
        super(context);
        this.placementId = placementId;
        this.layoutResId = layoutResId;
    }

    @Override
    protected void clearContainer(View adView) {
        // A null view only skips emptying the container; the ad is still destroyed below.
        if(adView != null){
            ((ViewGroup)adView).removeAllViews();
        }
        // Calls destroy() on the current ad and clears the reference, so renderAd must not run again
        // until the next loadAd.
        if(nativeAd != null){
            nativeAd.destroy();
        }
        nativeAd = null;
    }

    /**
     * Precondition: nativeAd is set, meaning loadAd has run and clearContainer has not run
     * since. Every child view is optional, and a missing id only skips that field.
     */
    @Override
    protected View renderAd(Context context, View adView, String style) {
        ViewGroup container = (ViewGroup)adView;
        // Emptying first keeps repeated renders from stacking layouts in the same container.
        container.removeAllViews();

        // attachToRoot is false so the view takes the container's layout params but is added only
        // by the explicit addView below.
        final View renderView = LayoutInflater.from(context)
                .inflate(layoutResId, container, false);

        //NativeAd distroy, in release
        container.addView(renderView);
        // Each lookup returns null when the layout lacks that id, which is why every use below is
        // guarded.
        final TextView title = renderView.findViewById(AdResourceIds.adTitleTv);
        final TextView desc = renderView.findViewById(AdResourceIds.adDescTv);
        final MediaView media = renderView.findViewById(AdResourceIds.adMediaView);
        final Button actionBtn = renderView.findViewById(AdResourceIds.adBtn);
        final AdIconView iconImg = renderView.findViewById(AdResourceIds.adIconImg);
        final TextView adChoices = renderView.findViewById(AdResourceIds.adChoices);
        if (adChoices != null) {
            adChoices.setText(nativeAd.getSponsoredTranslation());
        }

        // The button is shown only when the ad has a call to action and the layout has a button; a
        // button with no action is hidden with GONE so it takes no space.
        if (nativeAd.hasCallToAction() && actionBtn != null) {
            actionBtn.setVisibility(View.VISIBLE);
            actionBtn.setText(nativeAd.getAdCallToAction());
        } else if (actionBtn != null){
            actionBtn.setVisibility(View.GONE);

        }
        if (title != null) {
            title.setText(nativeAd.getAdvertiserName());
        }

        if (desc != null) {
            desc.setText(nativeAd.getAdBodyText());
        }

        // Views are registered for clicks only when the layout has a MediaView, so a layout
        // without one renders text but registers nothing.
        if(media != null) {
            // Only the call-to-action button is passed as clickable; with no button the list is
            // empty.
            List<View> clickableViews = new ArrayList<>();
            if (actionBtn != null) {
                clickableViews.add(actionBtn);
            }
            // The icon overload is chosen when the layout has an icon view, otherwise the one
            // without it.
            if (iconImg != null) {
                nativeAd.registerViewForInteraction(renderView, media, iconImg, clickableViews);
            }else {
                nativeAd.registerViewForInteraction(renderView, media, clickableViews);
            }
        }

        // Returns the container, not the inflated child.
        return container;
    }

    @Override
    protected void loadAd(View adView) {
        String testDevice = FacebookSettings.load(context);
        // The test device is applied only when the stored value is non-empty.
        if (!TextUtils.isEmpty(testDevice)) {
            FacebookSettings.apply(testDevice);
        }

        // The application context keeps the ad from holding an Activity. The old reference is
        // overwritten here.
        nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(createAdListener());
        nativeAd.loadAd();
    }

    public void refresh(View adView){
        showAd(adView, placementId);
    }

    @Override
    protected boolean isRenderable() {
        // Always true, so no condition blocks rendering in this adapter.
        return true;
    }

    private NativeAdListener createAdListener() {
        return new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                reportError(adError.getErrorMessage(), adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyClicked();
                // afterClicked runs after the click is reported to the base.
                afterClicked();

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // An impression is reported as the ad being shown.
                notifyShown();
            }

            // Left empty, so onMediaDownloaded reports nothing.
            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        };
    }

}
