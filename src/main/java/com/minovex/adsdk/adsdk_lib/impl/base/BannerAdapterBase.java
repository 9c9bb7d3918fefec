/*
 * Runs the life of one banner for a network subclass. init builds the view through
 * createBannerView and hooks up its callbacks. show keeps the container, sizes the config for the
 * current screen width, then attaches the view and loads it. destroy hands the view to
 * destroyBanner and empties the container. Subclasses report back through the notify methods and
 * reportError, which reach the listener only if setListener was called. For networks that build
 * their view up front, init must run before show, or show reports "no banner view".
 */
package com.minovex.adsdk.adsdk_lib.impl.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner of one network: init makes its view and wires its listener, show puts it into a
 * container and loads it, destroy ends it. A network whose view comes with the ad
 * (needsAdView) hands it over through showBanner.
 */
public abstract class BannerAdapterBase {
    protected final Context context;
    private final BannerConfigBase config;
    private AdEventListener listener;
    private View bannerView;
    private ViewGroup container;

    public BannerAdapterBase(Context context, BannerConfigBase config) {
        this.context = context;
        this.config = config;
    }

    protected void init(String placementId) {
        bannerView = createBannerView(context, placementId, config);
        setupListener(bannerView);
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** Shows the banner in the container and loads an ad into it. */
    public void show(ViewGroup container) {
        this.container = container;
        // The size is worked out again on every show, from the screen width in pixels at that
        // moment.
        config.updateSize(context, BannerConfigBase.getScreenWidth(context));
        // A view that already exists is attached now. Without one, only a network whose view comes
        // with its ad may go on, and its loadBanner then receives null.
        if (bannerView != null) {
            attach(bannerView);
        } else if (!needsAdView()) {
            reportError("no banner view", -1);
            return;
        }
        loadBanner(bannerView);
    }

    /** Puts a view that came with the ad into the container. */
    protected void showBanner(View view) {
        bannerView = view;
        attach(view);
    }

    private void attach(View view) {
        if (container == null || view == null) return;
        // A view still inside another parent cannot be added again, so it is removed from there
        // first. The container is then emptied so it holds only this banner.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.removeAllViews();
        // The height is chosen in order: the config's px height if set, else adSize, else wrap
        // content. For example, heightPx 0 and adSize 150 gives 150 px.
        int height = config.heightPx > 0 ? config.heightPx : config.adSize > 0 ? config.adSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The view's window attach and detach events are forwarded to the subclass hooks.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onViewAttached(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onViewDetached(v);
            }
        });
    }

    public void destroy() {
        destroyBanner(bannerView);
        if (container != null) container.removeAllViews();
        // With the container dropped, a later showBanner call keeps the view but attaches nothing.
        container = null;
    }

    /** Whether the banner's view comes only with its ad. */
    protected boolean needsAdView() {
        return false;
    }

    protected abstract View createBannerView(Context context, String placementId, BannerConfigBase config);

    protected abstract void setupListener(View view);

    protected abstract void loadBanner(View view);

    protected abstract void onViewAttached(View view);

    protected abstract void onViewDetached(View view);

    protected abstract void destroyBanner(View view);

    protected void notifyLoaded() {
        if (listener != null) listener.onLoaded();
    }

    protected void notifyViewOnScreen() {
        if (listener != null) listener.onShown();
    }

    protected void notifyClicked() {
        if (listener != null) listener.onClicked();
    }

    protected void notifyClosed() {
        if (listener != null) listener.onClosed();
    }

    protected void reportError(String message, int code) {
        if (listener != null) listener.onError(message, code);
    }
}
