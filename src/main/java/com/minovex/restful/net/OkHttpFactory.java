/*
 * Builds OkHttp clients with fixed connect and read timeouts, retry on connection failure and an
 * optional on-disk response cache.
 */
package com.minovex.restful.net;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class OkHttpFactory {
    /**
     * 10 MiB, that is 10,485,760 bytes.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private OkHttpFactory() {
    }

    /** A client for the content server; with useCache its answers are cached on disk. */
    public static OkHttpClient create(Context context, boolean useCache) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        if (useCache) {
            // The cache lives in an http folder under the app's cache directory, which the system
            // may clear.
            builder.cache(new Cache(new File(context.getCacheDir(), "http"), CACHE_SIZE));
        }
        return builder.build();
    }
}
