/*
 * Narrows Glide's RequestBuilder so that every chained option answers GlideRequestBuilder rather
 * than the base type, letting callers keep chaining app-typed calls. Each override only calls the
 * base method and casts its result. ImageLoader creates the instances and starts the chains. The
 * casts rely on the base methods answering an object of this class, either this builder or a copy
 * of it.
 */
package com.minovex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/** The app's Glide request: each option it sets answers this type, so a chain keeps its type. */
@SuppressWarnings("unchecked")
public class GlideRequestBuilder<T> extends RequestBuilder<T> {
    /**
     * This constructor is package-private, so instances come only from ImageLoader.as. That method
     * passes the app's Glide, the request manager bound to the caller's context, view or fragment,
     * and the type to decode to.
     */
    GlideRequestBuilder(Glide glide, RequestManager manager, Class<T> transcodeClass, Context context) {
        super(glide, manager, transcodeClass, context);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Object model) {
        // Every override below has this same shape: call the base method, then cast to keep the
        // chain's type. If a base method ever answered another class, the cast would throw
        // ClassCastException at the call.
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable String model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable File model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Integer model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Uri model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Drawable model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> load(@Nullable Bitmap model) {
        return (GlideRequestBuilder<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> apply(@NonNull BaseRequestOptions<?> options) {
        // apply merges the given options into this request. ImageLoader.asBitmap uses it to add
        // decodeTypeOf(Bitmap).
        return (GlideRequestBuilder<T>) super.apply(options);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> listener(@Nullable RequestListener<T> listener) {
        return (GlideRequestBuilder<T>) super.listener(listener);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<T>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> skipMemoryCache(boolean skip) {
        // With skip true, the request neither reads from nor writes to Glide's memory cache.
        return (GlideRequestBuilder<T>) super.skipMemoryCache(skip);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> onlyRetrieveFromCache(boolean flag) {
        // With flag true, the request fails instead of fetching when the resource is not already
        // cached.
        return (GlideRequestBuilder<T>) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> priority(@NonNull Priority priority) {
        return (GlideRequestBuilder<T>) super.priority(priority);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> placeholder(int resourceId) {
        return (GlideRequestBuilder<T>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> placeholder(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<T>) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> error(int resourceId) {
        return (GlideRequestBuilder<T>) super.error(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestBuilder<T> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<T>) super.transform(transformation);
    }
}
