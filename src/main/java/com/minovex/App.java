/*
 * Sets the app up at process start. onCreate stores the instance for the static getters, then
 * starts, in this order, the context holder, analytics, the Glide loader for ImageModel, the ad
 * helper, the purchase service and the share helper. The getters hand out the objects built there,
 * so they answer null before onCreate has run. All four Douyin getters answer the same share
 * object.
 */
package com.minovex;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.bumptech.glide.Glide;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.AdHelper;
import com.minovex.business.pay.PurchaseService;
import com.minovex.business.tiktok.TiktokShare;
import com.minovex.business.tiktok.TiktokShareFactory;
import com.minovex.glide.ImageModel;
import com.minovex.library.base.ContextHolder;
import com.minovex.ui.widget.RubikTextView;

import java.io.InputStream;

/** The Application: starts the helpers that the rest of the app stands on. */
public class App extends Application {
    private static App instance;
    private PurchaseService purchaseService;
    private TiktokShare tiktokShare;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored before any helper starts, so App.getInstance() and getContext()
        // already answer while the helpers below are being set up.
        instance = this;
        ContextHolder.init(this);
        Analytics.init(this);
        // prepend puts the ImageModel loader ahead of the loaders Glide already has for that model
        // class. ImageModel requests are therefore opened as an InputStream through
        // ImageModel.Factory.
        Glide.get(this).getRegistry().prepend(ImageModel.class, InputStream.class, new ImageModel.Factory());
        AdHelper.getInstance().init(this);
        purchaseService = new PurchaseService();
        purchaseService.init(this);
        tiktokShare = TiktokShareFactory.create(true);
        tiktokShare.init();
    }

    public PurchaseService getPurchaseService() {
        return purchaseService;
    }

    /** Douyin: video sharing. */
    public TiktokShare getShareHelper() {
        return tiktokShare;
    }

    /** Douyin: the app's profile. */
    public TiktokShare getTiktokHelper() {
        return tiktokShare;
    }

    /** Douyin: whether sharing is available. */
    public TiktokShare getTiktokConfig() {
        return tiktokShare;
    }

    /** Douyin: whether the app is installed, for its banner. */
    public TiktokShare getAppConfig() {
        return tiktokShare;
    }

    /** The tab strip starts at its end in right-to-left layouts, where the first tab stands. */
    public boolean shouldScrollTabsToEnd() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The app's title font. */
    public Typeface getTypeface() {
        return RubikTextView.getFont(this, 1);
    }
}
