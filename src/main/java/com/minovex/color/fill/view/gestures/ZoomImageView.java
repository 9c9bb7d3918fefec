/*
 * Shows one picture and lets the user pinch, drag and double-tap to zoom and pan it. setImage
 * either takes a ready bitmap or decodes a file on a shared background thread, then posts the
 * result back. checkReady waits until both the bitmap and a non-zero view size exist, then fits
 * the picture at the least zoom. Touch gestures and ScaleAnimationBuilder animations all write the
 * shared fields scale, translateX and translateY, and fitBounds clamps them. onDraw turns those
 * fields into matrices for the subclass hooks and for the bitmap, so each change only needs an
 * invalidate.
 */
package com.minovex.color.fill.view.gestures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A picture that can be zoomed and panned. It is drawn in three layers: what a subclass draws in
 * {@link #drawImage} (under the picture), the picture, and {@link #drawNumbers} (over it), the
 * hooks given the matrix from region-map pixels to the view. Region-map pixel = picture pixel x
 * the base factor of {@link #setBaseParam}.
 */
public class ZoomImageView extends View {
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CUSTOM = 3;
    public static final int PAN_LIMIT_INSIDE = 1;

    /**
     * Static, so all views share it: decodes run one at a time, in the order they were submitted,
     * and never on the main thread.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    /** Makes a decoder for a picture file. */
    public interface DecoderFactory<T> {
        T make() throws IllegalAccessException, InstantiationException;
    }

    /** Told when the picture is shown and can be zoomed. */
    public static class OnImageEventListener {
        public void onReady() {
        }
    }

    public interface ScaleAnimationListener {
        void onAnimationComplete();

        /** A touch stopped the animation. */
        void onAnimationCanceled();

        /** Another animation took its place. */
        void onAnimationInterrupted();
    }

    /**
     * Bitmap filtering smooths the picture when the matrix scales it up or down.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * These three matrices are rebuilt on every onDraw, and keeping them as fields avoids
     * allocating during drawing.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix regionMatrix = new Matrix();
    private final Matrix bitmapMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private DecoderFactory<? extends BitmapDecoder> bitmapDecoderFactory;
    private DecoderFactory<? extends RegionDecoder> regionDecoderFactory;
    private OnImageEventListener imageEventListener;
    private Bitmap bitmap;
    /**
     * The full picture size in picture pixels. It can differ from bitmap's size when the region
     * path decoded a sampled copy, and onDraw makes up the difference.
     */
    private int sWidth;
    private int sHeight;
    /**
     * Each setImage increments this value, and a decode that finishes with an older value is
     * dropped, so only the latest picture is shown.
     */
    private int loadGeneration;
    private boolean ready;
    /**
     * A view point equals the picture point times scale, plus translateX or translateY.
     */
    private float scale = 1f;
    private float translateX;
    private float translateY;
    private float maxScale = 2f;
    private float customMinScale = 1f;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int panLimit = PAN_LIMIT_INSIDE;
    private boolean doubleTapEnabled = true;
    /**
     * The number of region-map pixels per picture pixel, used by onDraw for the hooks' matrix.
     */
    private float source2regionFactor = 1f;
    private boolean baseParamSet;
    private ValueAnimator animator;
    private ScaleAnimationBuilder runningAnimation;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooms around the pinch focus, so the picture point under the fingers stays under
                // them.
                zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The distances are how far the content should move back, so they are subtracted:
                // a drag to the right gives a negative dx and raises translateX.
                translateX -= dx;
                translateY -= dy;
                fitBounds();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled || !ready) return false;
                // With maxScale 2, a scale of 1.5 is under 1.8 and zooms to 2. A scale of 1.9 goes
                // back to the least zoom instead.
                float target = scale < maxScale * 0.9f ? maxScale : getMinScale();
                PointF center = viewToSourceCoord(e.getX(), e.getY());
                ScaleAnimationBuilder builder = animateScaleAndCenter(target, center);
                if (builder != null) builder.setDuration(300).start();
                return true;
            }
        });
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setBitmapDecoderFactory(DecoderFactory<? extends BitmapDecoder> factory) {
        bitmapDecoderFactory = factory;
    }

    public void setRegionDecoderFactory(DecoderFactory<? extends RegionDecoder> factory) {
        regionDecoderFactory = factory;
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        imageEventListener = listener;
    }

    /** Shows the picture (null clears the view); a file is decoded off the main thread. */
    public void setImage(BitmapLoader loader) {
        stopAnimation(false);
        // Incrementing here makes any decode still running for an earlier call stale.
        int generation = ++loadGeneration;
        ready = false;
        bitmap = null;
        invalidate();
        if (loader == null) return;
        if (loader.bitmap != null) {
            // A bitmap given directly is applied synchronously, on the caller's thread.
            onImageLoaded(generation, loader.bitmap, loader.bitmap.getWidth(), loader.bitmap.getHeight());
            return;
        }
        // The factories and the context are copied now, so setters called later do not change this
        // load.
        DecoderFactory<? extends BitmapDecoder> bitmapFactory = bitmapDecoderFactory;
        DecoderFactory<? extends RegionDecoder> regionFactory = regionDecoderFactory;
        Context context = getContext();
        LOADER.execute(() -> {
            Uri uri = Uri.fromFile(new File(loader.path));
            Bitmap decoded = null;
            int w = 0;
            int h = 0;
            try {
                if (regionFactory != null) {
                    RegionDecoder decoder = regionFactory.make();
                    Point size = decoder.init(context, uri);
                    w = size.x;
                    h = size.y;
                    int sample = 1;
                    while (Math.max(w, h) / sample > 2048) sample *= 2;
                    decoded = decoder.decodeRegion(new Rect(0, 0, w, h), sample);
                    decoder.recycle();
                } else {
                    decoded = bitmapFactory != null ? bitmapFactory.make().decode(context, uri)
                            : BitmapFactory.decodeFile(loader.path);
                    if (decoded != null) {
                        w = decoded.getWidth();
                        h = decoded.getHeight();
                    }
                }
            } catch (Exception e) {
                // On any failure decoded stays null, and onImageLoaded ignores the result, so the
                // view stays empty and not ready.
                e.printStackTrace();
            }
            Bitmap result = decoded;
            int width = w;
            int height = h;
            // Posted back to the main thread because the view's fields are only touched there.
            post(() -> onImageLoaded(generation, result, width, height));
        });
    }

    private void onImageLoaded(int generation, Bitmap loaded, int width, int height) {
        // A stale generation or a failed decode leaves the current state alone.
        if (generation != loadGeneration || loaded == null) return;
        bitmap = loaded;
        sWidth = width;
        sHeight = height;
        checkReady();
    }

    private void checkReady() {
        // Runs once per picture, from whichever of the image load and onSizeChanged comes last. A
        // zero size would give a min scale of 0.
        if (ready || bitmap == null || getWidth() <= 0 || getHeight() <= 0) return;
        ready = true;
        centerAt(getMinScale());
        onReady();
        if (imageEventListener != null) imageEventListener.onReady();
    }

    /** Called once the picture is shown. */
    protected void onReady() {
        updateMultiWindowState();
    }

    protected void updateMultiWindowState() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            // After a resize the zoom is only raised to the new least zoom, not re-centred, and
            // fitBounds then pulls the picture back into view.
            scale = Math.max(scale, getMinScale());
            fitBounds();
        } else {
            checkReady();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** The picture as decoded for display, or null before it is loaded. */
    public Bitmap getDisplayBitmap() {
        return bitmap;
    }

    public void setMinimumScaleType(int type) {
        minimumScaleType = type;
    }

    public void setPanLimit(int limit) {
        panLimit = limit;
    }

    public void setMinScale(float minScale) {
        customMinScale = minScale;
    }

    public float getMinScale() {
        // customMinScale counts only when the type is SCALE_TYPE_CUSTOM.
        return minimumScaleType == SCALE_TYPE_CUSTOM ? customMinScale : getDefaultMinScale();
    }

    /** The scale that fits the whole picture into the view. */
    public float getDefaultMinScale() {
        if (sWidth <= 0 || sHeight <= 0) return 1f;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // A 1080x1920 view with no padding and a 2000x1000 picture gives min(0.54, 1.92) = 0.54,
        // which fits the width.
        return Math.min(w / sWidth, h / sHeight);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /** Back to the least zoom, centred. */
    public void refreshScale() {
        reset();
    }

    public void reset() {
        if (ready) {
            stopAnimation(false);
            centerAt(getMinScale());
        }
    }

    public void setBaseParam(float source2regionFactor, int sourceSize) {
        this.source2regionFactor = source2regionFactor;
        baseParamSet = true;
    }

    public boolean isBaseParamSet() {
        return baseParamSet;
    }

    public float getSource2regionFactor() {
        return source2regionFactor;
    }

    /** The picture pixel under a view point. */
    public PointF viewToSourceCoord(float vx, float vy) {
        // This is the inverse of onDraw's mapping. With translateX 100 and scale 2, view x 300 is
        // picture x 100.
        return new PointF((vx - translateX) / scale, (vy - translateY) / scale);
    }

    /** An animation to scale, centred on a picture point; null before the picture is shown. */
    public ScaleAnimationBuilder animateScaleAndCenter(float targetScale, PointF sourceCenter) {
        if (!ready) return null;
        return new ScaleAnimationBuilder(targetScale, sourceCenter);
    }

    public final class ScaleAnimationBuilder {
        private final float targetScale;
        private final PointF targetCenter;
        /**
         * By default a touch during the animation stops it, and it runs for 500 ms.
         */
        private boolean interruptible = true;
        private long duration = 500;
        private ScaleAnimationListener listener;

        private ScaleAnimationBuilder(float targetScale, PointF targetCenter) {
            this.targetScale = targetScale;
            this.targetCenter = targetCenter;
        }

        public ScaleAnimationBuilder setInterruptible(boolean interruptible) {
            this.interruptible = interruptible;
            return this;
        }

        public ScaleAnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public ScaleAnimationBuilder setListener(ScaleAnimationListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            // A running animation is told it was interrupted before this one takes over.
            stopAnimation(true);
            float fromScale = scale;
            float toScale = clampScale(targetScale);
            // Starts from the picture point now at the view centre, so a zoom begins without a
            // jump.
            PointF from = viewToSourceCoord(getWidth() / 2f, getHeight() / 2f);
            runningAnimation = this;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.addUpdateListener(a -> {
                float f = (float) a.getAnimatedValue();
                // Scale and centre point move linearly. Translation is recomputed each frame to
                // put that point at the view centre, and fitBounds may then shift it.
                scale = fromScale + (toScale - fromScale) * f;
                float cx = from.x + (targetCenter.x - from.x) * f;
                float cy = from.y + (targetCenter.y - from.y) * f;
                translateX = getWidth() / 2f - cx * scale;
                translateY = getHeight() / 2f - cy * scale;
                fitBounds();
                invalidate();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The identity check keeps a replaced animator's end callback from clearing
                    // the animation that replaced it.
                    if (runningAnimation == ScaleAnimationBuilder.this) {
                        runningAnimation = null;
                        animator = null;
                    }
                    // Cancelled runs report through stopAnimation instead, so completion is
                    // reported only for a run that reached its end.
                    if (!cancelled && listener != null) listener.onAnimationComplete();
                }
            });
            animator.start();
        }
    }

    /** Stops a running animation; it is told it was replaced, or cancelled by the user. */
    private void stopAnimation(boolean replaced) {
        ScaleAnimationBuilder running = runningAnimation;
        ValueAnimator a = animator;
        // The fields are cleared before cancel(), because cancel() delivers the end callback,
        // which must see that this run is no longer current.
        runningAnimation = null;
        animator = null;
        if (a != null) a.cancel();
        if (running != null && running.listener != null) {
            if (replaced) {
                running.listener.onAnimationInterrupted();
            } else {
                running.listener.onAnimationCanceled();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) return super.onTouchEvent(event);
        // A non-interruptible animation swallows the touch. Otherwise the touch stops it and
        // counts as a user cancel.
        if (runningAnimation != null) {
            if (!runningAnimation.interruptible) return true;
            stopAnimation(false);
        }
        scaleDetector.onTouchEvent(event);
        // Scroll and double-tap are skipped while a pinch is in progress, so two fingers do not
        // pan as well as zoom.
        if (!scaleDetector.isInProgress()) gestureDetector.onTouchEvent(event);
        return true;
    }

    private float clampScale(float s) {
        // The result always lies between the least zoom and maxScale. If the least zoom exceeds
        // maxScale, the least zoom wins.
        return Math.max(getMinScale(), Math.min(maxScale, s));
    }

    private void zoomAround(float newScale, float focusX, float focusY) {
        newScale = clampScale(newScale);
        // Remembers the picture point under the focus and solves translate = focus - point *
        // newScale, so that point stays put.
        PointF source = viewToSourceCoord(focusX, focusY);
        scale = newScale;
        translateX = focusX - source.x * scale;
        translateY = focusY - source.y * scale;
        fitBounds();
        invalidate();
    }

    private void centerAt(float newScale) {
        scale = newScale;
        // Puts the picture's middle at the view's middle at the given scale.
        translateX = (getWidth() - sWidth * scale) / 2f;
        translateY = (getHeight() - sHeight * scale) / 2f;
        fitBounds();
        invalidate();
    }

    /** Keeps the picture inside the view (PAN_LIMIT_INSIDE), centred where it is smaller. */
    private void fitBounds() {
        // Any other pan limit leaves translation unclamped.
        if (panLimit != PAN_LIMIT_INSIDE) return;
        translateX = fit(translateX, sWidth * scale, getWidth());
        translateY = fit(translateY, sHeight * scale, getHeight());
    }

    private static float fit(float translate, float content, float view) {
        // With a view of 1080, content 540 is centred at 270. Content 2160 keeps translate between
        // -1080 and 0, so 50 becomes 0 and -1500 becomes -1080.
        if (content <= view) return (view - content) / 2f;
        return Math.max(view - content, Math.min(0f, translate));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || bitmap == null) return;
        // imageMatrix maps picture pixels to the view.
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(translateX, translateY);
        regionMatrix.set(imageMatrix);
        // The pre-scale divides region coordinates by the factor first. With factor 2, region
        // pixel 100 becomes picture pixel 50, then scale and translate apply.
        regionMatrix.preScale(1f / source2regionFactor, 1f / source2regionFactor);
        drawImage(canvas, regionMatrix, bitmapPaint, false, scale, source2regionFactor);
        bitmapMatrix.set(imageMatrix);
        // Stretches a sampled bitmap back to the full picture size. A 1250-wide copy of a
        // 5000-wide picture is scaled by 4.
        bitmapMatrix.preScale((float) sWidth / bitmap.getWidth(), (float) sHeight / bitmap.getHeight());
        canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
        drawNumbers(canvas, regionMatrix, bitmapPaint, false);
    }

    /** Draws under the picture, with the region-map-to-view matrix. */
    protected void drawImage(Canvas canvas, Matrix matrix, Paint paint, boolean debug, float scale, float base) {
    }

    /** Draws over the picture, with the region-map-to-view matrix. */
    protected void drawNumbers(Canvas canvas, Matrix matrix, Paint paint, boolean debug) {
    }
}
