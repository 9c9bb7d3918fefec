/*
 * Wraps a Glide RequestManager built from a Context, View or Fragment, and starts
 * GlideRequestBuilder requests on it. The manager ties its requests to the lifecycle of what it
 * was built from. The clear methods cancel requests started through that same manager.
 */
package com.minovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/** The app's entry to Glide: requests made here are {@link GlideRequestBuilder}s. */
public final class ImageLoader {
    private final RequestManager manager;
    private final Context context;

    private ImageLoader(RequestManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context), context);
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(Glide.with(view), view.getContext());
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment), fragment.getContext());
    }

    private <T> GlideRequestBuilder<T> as(Class<T> type) {
        // A fresh builder is made on every call, so options set on one request never carry over to
        // the next.
        return new GlideRequestBuilder<>(Glide.get(context), manager, type, context);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        // decodeTypeOf makes Glide decode straight to a Bitmap instead of the default Drawable.
        return as(Bitmap.class).apply(RequestOptions.decodeTypeOf(Bitmap.class));
    }

    public GlideRequestBuilder<Drawable> load(Object model) {
        return as(Drawable.class).load(model);
    }

    public void clear(Target<?> target) {
        manager.clear(target);
    }

    public void clear(View view) {
        manager.clear(view);
    }
}
