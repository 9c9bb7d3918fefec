/*
 * Lets Glide load a picture model by URL and reshape it before decoding. Factory builds a loader
 * that wraps Glide's own GlideUrl loader. It asks that loader for load data, then swaps in a cache
 * key made from the model's text form and a Fetcher that wraps the URL fetcher. When the bytes
 * arrive, the Fetcher decodes them, scales them to a square and may cut a circle. It then hands
 * Glide a fresh PNG stream in place of the network bytes.
 */
package com.minovex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A picture by URL, loaded at {@code size} px and, with {@code circle}, cut to a circle.
 * Its loader is registered with Glide at start ({@link Factory}).
 */
public class ImageModel {
    /**
     * When true, reshape paints the scaled square through a circular mask, so the corners stay
     * transparent.
     */
    public boolean circle;
    public Object transform;
    /**
     * Edge of the square output in px. Zero or less keeps the source's width as the edge.
     */
    public int size;
    public String url;

    @Override
    public String toString() {
        // Serves as the cache key, so each URL, size and circle choice is cached apart. For size
        // 96 with circle, the key ends in #96c.
        return url + "#" + size + (circle ? "c" : "");
    }

    public static class Factory implements ModelLoaderFactory<ImageModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ImageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Glide's own URL-to-stream loader, reused for the actual download.
            ModelLoader<GlideUrl, InputStream> urlLoader = multiFactory.build(GlideUrl.class, InputStream.class);
            return new ModelLoader<ImageModel, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull ImageModel model, int width, int height, @NonNull Options options) {
                    LoadData<InputStream> data = urlLoader.buildLoadData(new GlideUrl(model.url), width, height, options);
                    // A null from the URL loader means it cannot load this URL, and it is passed
                    // on as null. Otherwise the network fetcher is kept but wrapped.
                    return data == null ? null : new LoadData<>(new ObjectKey(model.toString()), new Fetcher(model, data.fetcher));
                }

                @Override
                public boolean handles(@NonNull ImageModel model) {
                    // Only models with a URL are taken.
                    return model.url != null;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final ImageModel model;
        private final DataFetcher<InputStream> source;

        Fetcher(ImageModel model, DataFetcher<InputStream> source) {
            this.model = model;
            this.source = source;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            source.loadData(priority, new DataCallback<InputStream>() {
                @Override
                public void onDataReady(InputStream data) {
                    // Reshaping runs on the thread that delivers the data, before the callback
                    // sees the stream. Failures pass through untouched.
                    callback.onDataReady(data == null ? null : reshape(data));
                }

                @Override
                public void onLoadFailed(@NonNull Exception e) {
                    callback.onLoadFailed(e);
                }
            });
        }

        private InputStream reshape(InputStream data) {
            Bitmap src = BitmapFactory.decodeStream(data);
            // Bytes that do not decode yield an empty stream, not a load failure.
            if (src == null) return new ByteArrayInputStream(new byte[0]);
            // Without a size the square takes the source's width, so a 200 by 100 source becomes
            // 200 by 200.
            int size = model.size > 0 ? model.size : src.getWidth();
            Bitmap scaled = Bitmap.createScaledBitmap(src, size, size, true);
            Bitmap out = scaled;
            if (model.circle) {
                // A fresh ARGB_8888 bitmap starts fully transparent, so only the circle's pixels
                // get painted.
                out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                // Centre and radius are half the edge, so the circle touches all four sides. For
                // example, edge 96 gives centre (48, 48) and radius 48.
                new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG keeps the alpha of the cut corners. The quality figure has no effect on PNG
            // output.
            out.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            return new ByteArrayInputStream(bytes.toByteArray());
        }

        @Override
        public void cleanup() {
            source.cleanup();
        }

        @Override
        public void cancel() {
            source.cancel();
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as remote because the bytes come from the URL download, even though they
            // are re-encoded here.
            return DataSource.REMOTE;
        }
    }
}
