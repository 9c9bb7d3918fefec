/*
 * Drives one native ad for a network subclass. showAd keeps the container and id, then calls
 * loadAd. When the subclass calls notifyLoaded, the listener is told first; then, for renderable
 * adapters, renderAd fills the container, and a null view counts as a failure. destroy hands the
 * container to clearContainer and drops it.
 */
package com.minovex.adsdk.adsdk_lib.impl.base;

import android.content.Context;
import android.view.View;

/**
 * A native ad of one network: showAd loads an ad for a container, which is rendered into it once
 * loaded (when the adapter can render); destroy clears the container.
 */
public abstract class NativeAdapterBase {
    protected final Context context;
    private AdEventListener listener;
    private View container;
    private String adId;

    public NativeAdapterBase(Context context) {
        this.context = context;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void showAd(View container, String id) {
        this.container = container;
        this.adId = id;
        loadAd(container);
    }

    /** A clicked ad is spent: the next one loads into the same container. */
    protected void afterClicked() {
        // A null container means destroy has already run, so a click after destroy loads nothing
        // more.
        if (container != null) showAd(container, adId);
    }

    public void destroy() {
        clearContainer(container);
        container = null;
    }

    protected abstract void clearContainer(View container);

    protected abstract View renderAd(Context context, View container, String id);

    protected abstract void loadAd(View container);

    protected abstract boolean isRenderable();

    protected void notifyLoaded() {
        if (listener != null) listener.onLoaded();
        // Rendering happens only after the listener has been told, and only while a container is
        // held. A null from renderAd is reported as an error with code -1.
        if (container != null && isRenderable() && renderAd(context, container, adId) == null) {
            reportError("render failed", -1);
        }
    }

    protected void notifyShown() {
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
