package com.minovex;

import android.app.Application;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.minovex.analytics.Analytics;
import com.minovex.business.ads.AdHelper;
import com.minovex.business.pay.PurchaseService;
import com.minovex.glide.ImageModel;
import com.minovex.library.base.ContextHolder;

import java.io.InputStream;

/** The Application: starts the helpers that the rest of the app stands on. */
public class App extends Application {
    private static App instance;
    private PurchaseService purchaseService;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHolder.init(this);
        Analytics.init(this);
        Glide.get(this).getRegistry().prepend(ImageModel.class, InputStream.class, new ImageModel.Factory());
        AdHelper.getInstance().init(this);
        purchaseService = new PurchaseService();
        purchaseService.init(this);
    }

    public PurchaseService getPurchaseService() {
        return purchaseService;
    }
}
