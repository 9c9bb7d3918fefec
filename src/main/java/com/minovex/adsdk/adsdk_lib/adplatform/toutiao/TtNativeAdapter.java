/*
 * Loads a Toutiao feed ad and draws it into a layout chosen by slot and image mode. loadAd
 * requests feed ads through the adNative built once in the constructor. onFeedAdLoad keeps the
 * first ad in nativeAd and calls notifyLoaded, or reports an error. renderAd inflates the layout
 * registered under TtSlotKeys.buildSlotKey and fills whichever icon, logo, title, description,
 * button and media views it contains. It then registers the container for the SDK's click and show
 * tracking. AQuery2 loads the images by URL.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.toutiao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AQuery2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.minovex.adsdk.adsdk_lib.ResourceResolver;
import com.minovex.adsdk.adsdk_lib.res.AdResourceIds;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.base.NativeAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class TtNativeAdapter extends NativeAdapterBase implements TTAdNative.FeedAdListener {


    private String codeId;
    private TTNativeAd nativeAd;
    private String slotName;
    private AQuery2 queryHelper;
    private TTAdNative adNative;

    public TtNativeAdapter(Context context, String slotName, String codeId) {
        super(context);
        this.codeId = codeId;
        this.slotName = slotName;
        queryHelper = new AQuery2(context);
        adNative = TTAdSdk.getAdManager().createAdNative(context);
    }


    @Override
    protected void clearContainer(View container) {
        if (container != null) {
            ((ViewGroup) container).removeAllViews();
        }
        // adNative is made once in the constructor and kept, so the next loadAd can use it.
        nativeAd = null;
    }

    @Override
    protected View renderAd(Context context, View container, String placementId) {
        ViewGroup containerView = (ViewGroup) container;
        // When no ad has loaded, this returns null and leaves the container untouched.
        if (nativeAd == null) {
            AdLog.log("Toutiao error mNativeAd is null :" + placementId);
            return null;
        }
        containerView.removeAllViews();
        // Example: slot feed with image mode 3 looks up the layout key feed-tt-3. A result of -1
        // means no layout is registered, and the method returns null with the container already
        // emptied.
        int layoutId = ResourceResolver.getLayoutId(TtSlotKeys.buildSlotKey(slotName, nativeAd.getImageMode()));
        if (layoutId == -1) {
            AdLog.log("Toutiao " + slotName + " error layoutRes is null :" + placementId);
            return null;
        }
        // The view is inflated with the container as layout parent but not attached, so its layout
        // params fit the container before addView.
        View adView = LayoutInflater.from(context).inflate(layoutId,
                containerView, false);
        containerView.addView(adView);
        // Each of these five views is optional and is skipped when its id is absent from the
        // layout.
        ImageView logoView = adView.findViewById(AdResourceIds.adIconImg);
        ImageView tagView = adView.findViewById(AdResourceIds.adChoices);
        TextView titleView = adView.findViewById(AdResourceIds.adTitleTv);
        TextView descView = adView.findViewById(AdResourceIds.adDescTv);
        Button btn = adView.findViewById(AdResourceIds.adBtn);

        if (logoView != null) {
            queryHelper.id(logoView).image(nativeAd.getIcon().getImageUrl());
        }
        if (tagView != null) {
            tagView.setImageBitmap(nativeAd.getAdLogo());
        }
        if (titleView != null) {
            titleView.setText(nativeAd.getTitle());
        }
        if (descView != null) {
            descView.setText(nativeAd.getDescription());
        }
        // The button is shown only when it has non-empty text and is hidden otherwise; null and an
        // empty string are treated the same.
        if (btn != null && !TextUtils.isEmpty(nativeAd.getButtonText())) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(nativeAd.getButtonText());
        } else if (btn != null) {
            btn.setVisibility(View.GONE);
        }
        // The whole container and, later, the media view take ordinary clicks. The button, when
        // present, is the creative view, whose clicks the SDK reports as creative clicks.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(containerView);
        List<View> creativeViews = new ArrayList<>();
        if (btn != null) {
            creativeViews.add(btn);
        }
        // Handling by image mode: 2 and 3 put the first image into the media ImageView. Mode 4
        // treats the media view as a group of three ImageViews, and mode 5 adds the SDK's own view
        // into the media container. Any other mode fills no media.
        switch (nativeAd.getImageMode()) {
            case 2:
                ImageView iv = adView.findViewById(AdResourceIds.adMediaView);
                // Modes 2 and 3 assume the image list has at least one entry.
                queryHelper.id(iv).image(nativeAd.getImageList().get(0).getImageUrl());
                break;
            case 3:
                iv = adView.findViewById(AdResourceIds.adMediaView);
                queryHelper.id(iv).image(nativeAd.getImageList().get(0).getImageUrl());
                break;
            case 4:
                ViewGroup groupImg = adView.findViewById(AdResourceIds.adMediaView);
                List<ImageView> layoutList = new ArrayList<>();
                layoutList.add((ImageView) groupImg.getChildAt(0));
                layoutList.add((ImageView) groupImg.getChildAt(1));
                layoutList.add((ImageView) groupImg.getChildAt(2));
                // The counter i carries over between the two loops. Example: two images fill and
                // show children 0 and 1, then the second loop hides child 2. Five images fill all
                // three children, and the rest are ignored.
                int i = 0;
                for (; i < nativeAd.getImageList().size() && i < layoutList.size(); i++) {
                    ImageView img = layoutList.get(i);
                    img.setVisibility(View.VISIBLE);
                    queryHelper.id(img).image(nativeAd.getImageList().get(i).getImageUrl());
                }
                for (; i < layoutList.size(); i++) {
                    ImageView img = layoutList.get(i);
                    img.setVisibility(View.GONE);
                }
                break;
            case 5:
                ViewGroup videoContainer = adView.findViewById(AdResourceIds.adMediaView);
                videoContainer.addView(nativeAd.getAdView());
                break;
            default:
                break;
        }
        // This is added after the switch so that the media view is a click area whatever the mode.
        clickViews.add(adView.findViewById(AdResourceIds.adMediaView));
        // Both ordinary and creative clicks become notifyClicked, and the SDK's show event becomes
        // notifyShown.
        nativeAd.registerViewForInteraction(containerView, clickViews, creativeViews,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        TtNativeAdapter.this.notifyClicked();
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        TtNativeAdapter.this.notifyClicked();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        TtNativeAdapter.this.notifyShown();
                    }
                });
        return containerView;
    }

    @Override
    protected void loadAd(View view) {
        // Asks for 640 by 320 images with an ad count of 2 and deep links allowed; only the first
        // returned ad is used.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setOrientation(2)
                .build();
        adNative.loadFeedAd(adSlot, this);
    }

    public void show(View containerView) {
        showAd(containerView, codeId);
        Log.e("TouTiao", "show");
    }

    @Override
    public void onError(int code, String message) {
        reportError(message, code);
        Log.e("TouTiao", "onError:" + message);
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        Log.e("TouTiao", "onFeedAdLoad:" + list);
        // A null or empty list is reported with code 0, and nativeAd keeps its earlier value.
        if (list == null || list.isEmpty()) {
            reportError("ad is null", 0);
            return;
        }
        nativeAd = list.get(0);
        notifyLoaded();
    }

    @Override
    protected boolean isRenderable() {
        return true;
    }
}
