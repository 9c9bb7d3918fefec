package com.minovex.adsdk.adsdk_lib.adplatform.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.l;
import com.facebook.ads.m;
import com.minovex.adsdk.adsdk_lib.res.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.adapter.NativeAdapterBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one native ad at a time. Each startLoading replaces it, and releaseView drops it.
 */
public class FacebookNativeAdapter extends NativeAdapterBase {

    private l nativeAd;
    private String placementId;
    private int layoutResId;

    public FacebookNativeAdapter(Context context, String placementId, int layoutResId){
        super(context);
        this.placementId = placementId;
        this.layoutResId = layoutResId;
    }

    @Override
    protected void releaseView(View adView) {
        if(adView != null){
            ((ViewGroup)adView).removeAllViews();
        }
        // Calls j() on the current ad and clears the reference, so renderAd must not run again
        // until the next startLoading.
        if(nativeAd != null){
            nativeAd.j();
        }
        nativeAd = null;
    }

    /**
     * Precondition: nativeAd is set, meaning startLoading has run and releaseView has not run
     * since. Every child view is optional, and a missing id only skips that field.
     */
    @Override
    protected View renderAd(Context context, View adView, String style) {
        ViewGroup container = (ViewGroup)adView;
        container.removeAllViews();

        final View renderView = LayoutInflater.from(context)
                .inflate(layoutResId, container, false);

        //NativeAd distroy, in release
        container.addView(renderView);
        final TextView title = (TextView) renderView.findViewById(AdResourceIds.adTitleTv);
        final TextView desc = (TextView) renderView.findViewById(AdResourceIds.adDescTv);
        final MediaView media = (MediaView) renderView.findViewById(AdResourceIds.adMediaView);
        final Button action_btn = (Button) renderView.findViewById(AdResourceIds.adBtn);
        final AdIconView icon_img = (AdIconView) renderView.findViewById(AdResourceIds.adIconImg);
        final TextView ad_choices = (TextView) renderView.findViewById(AdResourceIds.adChoices);
        if (ad_choices != null) {
            ad_choices.setText(nativeAd.p());
        }

        if (nativeAd.k() && action_btn != null) {
            action_btn.setVisibility(View.VISIBLE);
            action_btn.setText(nativeAd.o());
        } else if (action_btn != null){
            action_btn.setVisibility(View.GONE);

        }
        if (title != null) {
            title.setText(nativeAd.m());
        }

        if (desc != null) {
            desc.setText(nativeAd.n());
        }

        // Nothing is registered unless the layout has a media view. The clickable list holds only
        // the action button, when it exists.
        if(media != null) {
            List<View> clickableViews = new ArrayList<>();
            if (action_btn != null) {
                clickableViews.add(action_btn);
            }
            if (icon_img != null) {
                nativeAd.registerViewForInteraction(renderView, media, (MediaView)icon_img, clickableViews);
            }else {
                nativeAd.a(renderView, media, clickableViews);
            }
        }

        return container;
    }

    @Override
    protected void startLoading(View adView) {
        // Stored settings are applied before the ad object is created. A null or empty value
        // leaves the current settings unchanged.
        String iap = FacebookSettings.load(context);
        if (!TextUtils.isEmpty(iap)) {
            FacebookSettings.apply(iap);
        }

        // The application context keeps the ad from holding a reference to the calling Activity.
        nativeAd = new l(context.getApplicationContext(), placementId);
        nativeAd.a(createAdListener());
        nativeAd.i();
    }

    public void refresh(View adView){
        requestAd(adView, placementId);
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    private m createAdListener() {
        return new m() {
            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
                notifyLoadFailed(adError.b(), adError.a());
            }

            @Override
            public void a(com.facebook.ads.a_2 ad) {
                notifyLoaded();
            }

            // The click is reported before afterClicked runs.
            @Override
            public void b(com.facebook.ads.a_2 ad) {
                notifyClicked();
                afterClicked();

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {
                notifyImpression();
            }

            // Left empty, so d(ad) reports nothing.
            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }
        };
    }

}
