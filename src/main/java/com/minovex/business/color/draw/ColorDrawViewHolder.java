/*
 * Holds direct references to the color drawing screen's views, looked up once from an activity
 * that already has its layout set. create() is the only way to build it: it runs bindViews, which
 * calls findViewById for each field. The banner container is picked from one of two layout ids by
 * AdLargeBannerChecker and then given the adBanner id, so later code can reach it under one id
 * whichever layout was used.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.minovex.adsdk.adsdk_lib.impl.banner.AdLargeBannerChecker;
import com.minovex.business.color.tips.TipsView;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.FillColorImageView;
import com.shuzizitianse.R;

public class ColorDrawViewHolder {
    public RelativeLayout rootLayout;
    public ImageView tempImg;

    public RelativeLayout containerImage;
    public FillColorImageView fillColorImageView;
    public ProgressBar loadingProgressBar;

    public RelativeLayout loadingContainer;
    public ImageView btnExit;
    public ImageView btnMoreHint;
    public ImageView ivReplay;
    public ViewStub stubBottomAction;

    public ColorSelectionView colorSelectionView;
    public LinearLayout colorPanel;
    public TipsView tipsView;
    public ProgressBar imageProgressBar;
    public ImageView ivZoomBack;
    public ViewGroup bannerContainer;

    /**
     * Private so that every instance comes from create() with its views already bound.
     */
    private ColorDrawViewHolder() {}

    /**
     * Runs findViewById on the given activity, so its content view must already be set; otherwise
     * the lookups find nothing.
     */
    private void bindViews(Activity ctx) {
        btnExit = ctx.findViewById(R.id.btnExit);
        fillColorImageView = ctx.findViewById(R.id.fillColorImageView);
        loadingContainer = ctx.findViewById(R.id.loadingContainer);
        colorPanel = ctx.findViewById(R.id.colorPanel);
        imageProgressBar = ctx.findViewById(R.id.imageProgressBar);
        tipsView = ctx.findViewById(R.id.tipsView);
        btnMoreHint = ctx.findViewById(R.id.btnMoreHint);

        rootLayout = ctx.findViewById(R.id.rootLayout);
        tempImg = ctx.findViewById(R.id.tempImg);
        colorSelectionView = ctx.findViewById(R.id.colorSelectionView);
        containerImage = ctx.findViewById(R.id.containerImage);
        loadingProgressBar = ctx.findViewById(R.id.loadingProgressBar);
        ivZoomBack = ctx.findViewById(R.id.ivZoomBack);
        // The large banner slot is used only when AdLargeBannerChecker allows it; otherwise the
        // regular bannerContainer is taken.
        if (AdLargeBannerChecker.shouldUseLargeBanner(ctx)) {
            bannerContainer = ctx.findViewById(R.id.large_bannerContainer);
        } else {
            bannerContainer = ctx.findViewById(R.id.bannerContainer);
        }
        // The chosen container always gets the id adBanner.
        bannerContainer.setId(R.id.adBanner);
        stubBottomAction = ctx.findViewById(R.id.stubBottomAction);
        ivReplay = ctx.findViewById(R.id.ivReplay);
    }

    /**
     * Builds the holder and binds all views in one step, so callers never see unbound fields.
     */
    static ColorDrawViewHolder create(Activity ctx) {
        ColorDrawViewHolder holder = new ColorDrawViewHolder();
        holder.bindViews(ctx);
        return holder;
    }

}
