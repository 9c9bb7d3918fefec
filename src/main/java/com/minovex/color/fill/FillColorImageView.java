/*
 * Shows a zoomable colour-by-number picture and passes the user's fills to a PixelMachine, which
 * holds the coloured pixels, undo/redo and the queue of operations. Setup goes through
 * setColorSource for the zoomable image and then initWithBitmaps or initWithData, which build the
 * machine under lock and preload a saved coloured bitmap. initWithData also parses the machine's
 * centre string into an AreaData of number positions, blocks and fill state, then hands the
 * machine a message handler and starts it. onAreaClick queues a ClickOperation for the selected
 * block, and messages coming back through ViewMessageHandler update fill counts and inform the
 * ColorByNumListener. drawNumbers paints each on-screen area's 1-based number over the image, and
 * changing the selected block queues fills for the old block's areas and the new block's
 * neighbours.
 */
package com.minovex.color.fill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.common.log.LogUtil;
import com.minovex.color.fill.machine.PixelMachine;
import com.minovex.color.fill.machine.decoder.FileBitmapDecoder;
import com.minovex.color.fill.model.area.AreaData;
import com.minovex.color.fill.model.area.ColorRegion;
import com.minovex.color.fill.model.area.ColorRegionData;
import com.minovex.color.fill.model.area.image.BitmapColorImage;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.model.area.image.RegionColorImage;
import com.minovex.color.fill.model.area.operation.BlockFillOperation;
import com.minovex.color.fill.model.area.operation.ClickOperation;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.model.area.operation.ColorOperation;
import com.minovex.color.fill.model.area.operation.ExecuteOperation;
import com.minovex.color.fill.model.area.operation.FillOperation;
import com.minovex.color.fill.model.area.operation.ReplayStep;
import com.minovex.color.fill.touch.GestureTouchHandler;
import com.minovex.color.fill.view.gestures.BitmapLoader;
import com.minovex.color.fill.view.gestures.ZoomImageView;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.library.base.FileUtil;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FillColorImageView extends ZoomImageView {

    /**
     * Guards creation and release of machine and the queuing in executeTask, so a second init call
     * returns early instead of building another machine.
     */
    private final Object lock = new Object();
    /**
     * Bitmap that drawImage paints, set by both init methods; nothing is drawn while it is null or
     * recycled.
     */
    private Bitmap sourceBitmap;
    private View.OnTouchListener firstTouchListener;
    /**
     * Set once the first-touch listener accepts an event or once any event reaches the gesture
     * handler; after that every event goes to normal handling.
     */
    private boolean firstTouchConsumed;
    private boolean touchEnabled = true;

    /**
     * Scratch arrays reused by drawNumbers on each frame: matrix values, one centre in image space
     * and its mapped screen position.
     */
    private float[] matrixValues = new float[9];

    private float[] sourcePoint = new float[2];
    private float[] mappedPoint = new float[2];

    /**
     * Set in initWithData when there are more than 3000 areas; while on, numbers are hidden during
     * a touch gesture.
     */
    private boolean highPerformanceMode = false;
    private boolean touchInProgress;
    private ViewMessageHandler messageHandler;
    private static final int HANDLER_MSG_PROGRAM_RELEASED = 2;
    private static final int HANDLER_MSG_FILL_DONE = 3;
    private static final int HANDLER_MSG_FILL_WRONG = 4;
    private static final int HANDLER_MSG_FILL_FIRST = 5;

    /**
     * 2 after a region-backed source, 1 after a bitmap source, -1 until one is set; updateMaxScale
     * reads it.
     */
    private int originStyle = -1;
    private Runnable firstAreaCallback;
    private AreaData areaData;
    /**
     * Block whose number the user has picked; onAreaClick refuses to fill while it is null.
     * selectedBlockParam is the state passed in alongside it.
     */
    private Integer selectedBlock;
    private Integer selectedBlockParam;
    private Paint numberPaint;
    private ColorByNumListener colorByNumListener;
    /**
     * Screen size taken once at construction; drawNumbers skips any centre mapped outside it.
     */
    private int screenWidth = ScreenUtils.getScreenWidth(getContext());
    private int screenHeight = ScreenUtils.getScreenHeight(getContext());
    private PixelMachine machine;
    private boolean numberEnabled = true;
    /**
     * Colour that fillNeighbor uses for unfilled neighbour areas of the selected block.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#D1D1D1");
    private GestureTouchHandler touchGestureHandler;
    float density = 0;
    /**
     * Values of zero or below turn off the rounded clip in onDraw.
     */
    private int cornerRadius = -1;
    private Path clipPath = new Path();
    private final RectF visibleRect = new RectF();

    private boolean inMultiWindow = false;

    public FillColorImageView(Context context) {
        super(context);
        initView();
    }

    public FillColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Builds the gesture handler, the message handler that the machine will post to, and the
     * number paint, and caches display density for number sizing.
     */
    private void initView() {
        touchGestureHandler = new GestureTouchHandler(this);
        setDoubleTapEnabled(false);
        messageHandler = new ViewMessageHandler(this);
        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        density = getResources().getDisplayMetrics().density;
    }

    private ColorDrawProgressCallback colorDrawListener;

    public interface ColorDrawProgressCallback {
        void onColorDrawProgressChanged();
    }

    public void setColorDrawChangeNotify(ColorDrawProgressCallback callback) {
        colorDrawListener = callback;
    }

    public void setFirstTouchListener(View.OnTouchListener listener) {
        firstTouchListener = listener;
    }

    public void setNumberEnable(boolean enable) {
        numberEnabled = enable;
    }

    public boolean isNumberEnabled() {
        return numberEnabled;
    }

    /**
     * Rebuilds the clip path from the view width at call time, as a square of side getWidth() with
     * the given corner radius; later size changes do not rebuild it.
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getWidth()), cornerRadius, cornerRadius,
                Path.Direction.CW);
        clipPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0) {
            super.onDraw(canvas);
        } else {
            // Save and restoreToCount keep the clip from leaking into whatever the canvas draws
            // after this view.
            int saveCount = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touch disabled the view reports every event as unhandled, so during animateToArea's
        // animation nothing reaches the gesture handler.
        if (!touchEnabled) {
            return false;
        }
        // Each event goes to the first-touch listener until it returns true. Returning false, even
        // on ACTION_DOWN, means Android stops sending the rest of that gesture here.
        if (!firstTouchConsumed && null != firstTouchListener) {
            if (firstTouchListener.onTouch(this, event)) {
                //截取了第一次触摸事件
                firstTouchConsumed = true;
            }
            //返回false，不拦截第一次触摸事件
            return false;
        }
        touchGestureHandler.onTouch(this, event);
        firstTouchConsumed = true;
        // Hides numbers from ACTION_DOWN until the gesture ends. The reset is posted rather than
        // run inline, so it happens after this event finishes dispatching and then redraws the
        // numbers.
        if (highPerformanceMode) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                messageHandler.post(this::resetTouchState);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchInProgress = true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void resetTouchState() {
        touchInProgress = false;
        if (highPerformanceMode) {
            postInvalidate();
        }
    }

    /**
     * Needs a machine: unlike getEditState, this and getAreaMap do not check isMachineReady.
     */
    public Bitmap getEditedBitmap() {
        return machine.getEditedBitmap();
    }

    public HashMap<Integer, ColorRegion> getAreaMap() {
        return machine.getAreaMap();
    }

    public void undo() {
        if (null != machine) {
            machine.undo();
        }
    }

    public void redo() {
        if (null != machine) {
            machine.redo();
        }
    }

    /**
     * Returns -1 before the machine exists or after releaseMachine.
     */
    public int getEditState() {
        return isMachineReady() ? machine.getEditState() : -1;
    }

    public List<ColorEntry> getExecutedTask() {
        return isMachineReady() ? machine.getExecutedTask() : null;
    }

    public boolean isMachineReady() {
        return null != machine;
    }

    /**
     * A null source clears the image and returns before updateMaxScale, so originStyle and the max
     * scale keep their earlier values.
     */
    public void setColorSource(ColorImageBase source) {
        if (source == null) {
            setImage(null);
            return;
        } else if (source instanceof RegionColorImage) {
            RegionColorImage regionSource = (RegionColorImage) source;
            File sourceFile = regionSource.getFile();
            float factor = regionSource.getScale();
            // The decoder factories capture this source's file and scale and are installed before
            // setImage is called with the file path.
            setBitmapDecoderFactory(() -> createBitmapDecoder(sourceFile, factor));
            setRegionDecoderFactory(() -> createRegionDecoder(source));
            setImage(BitmapLoader.fromPath(sourceFile.getAbsolutePath()));
            originStyle = 2;
        } else if (source instanceof BitmapColorImage) {
            setImage(BitmapLoader.fromBitmap(((BitmapColorImage) source).getBitmap()));
            originStyle = 1;
        } else {
            setImage(null);
        }
        updateMaxScale();
    }

    /**
     * Lazily called by the bitmap decoder factory; the first argument passed to FileBitmapDecoder
     * is fixed at 0 here.
     */
    private static BitmapDecoder createBitmapDecoder(File sourceFile, float factor)
            throws IllegalAccessException, InstantiationException {
        return new FileBitmapDecoder(0, sourceFile, factor);
    }

    /**
     * Only reached from the RegionColorImage branch of setColorSource, so the cast holds.
     */
    private static RegionDecoder createRegionDecoder(ColorImageBase source)
            throws IllegalAccessException, InstantiationException {
        return ((RegionColorImage) source).getRegionDecoder();
    }

    @Override
    protected void updateMultiWindowState() {
        super.updateMultiWindowState();
        // isInMultiWindowMode needs API 24 (N) and an Activity context; any other case records the
        // view as not in multi-window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getContext() instanceof Activity) {
                inMultiWindow = ((Activity) getContext()).isInMultiWindowMode();
                if (inMultiWindow) {
                    setMinimumScaleType(3);
                    float oldMinScale = getMinScale();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // Scales the minimum zoom by the view's share of the screen height. For
                    // example, a min scale of 1.0 in a 900 px view on an 1800 px screen becomes
                    // 0.5, and Y is multiplied by the same 0.5.
                    float newMinScale = oldMinScale * ((float) getHeight() / dm.heightPixels);
                    setMinScale(newMinScale);
                    setY(getY() * newMinScale);
                    refreshScale();
                }
            } else {
                inMultiWindow = false;
            }
        } else {
            inMultiWindow = false;
        }
    }

    /**
     * Region-backed images zoom to 2x at most, plain bitmaps to 8x, and anything else stays at 1x.
     */
    private void updateMaxScale() {
        if (originStyle == 2) {
            setMaxScale(2.0f);
        } else if (originStyle == 1) {
            setMaxScale(8.0f);
        } else {
            setMaxScale(1.0f);
        }
    }

    public int getOriginStyle() {
        return originStyle;
    }

    /**
     * Works out the scale between source and region coordinates from the source width. If
     * getScaleRate returned 2, the base factor is 0.5: width 2048 keeps 0.5, 1024 halves it to
     * 0.25, and 4096 gives 0.5 * 4096/2048 = 1.0. With scaling off the factor is 1.
     */
    private void setupBaseParamBySize(int size) {
        if (FillConfig.isScaleEnabled()) {
            float factor = 1f / FillConfig.getScaleRate();
            if (size == 1024) {
                factor *= 0.5f;
            } else if (size != 2048) {
                factor *= (size / 2048f);
            }
            setBaseParam(factor, size);
        } else {
            setBaseParam(1f, size);
        }
    }

    /**
     * Runs setupBaseParamBySize outside the lock, so it runs again even when a machine already
     * exists. colorBitmap is an optional one-slot output that receives the decoded coloured
     * bitmap.
     */
    public void initWithBitmaps(Bitmap source, Bitmap template, File coloredBitmapFile,
            Bitmap[] colorBitmap) {
        setupBaseParamBySize(source.getWidth());
        synchronized (lock) {
            if (null != machine) {
                return;
            }
            sourceBitmap = source;
            // machine must be assigned before decodeColoredBitmap, which returns null while
            // machine is null.
            machine = new PixelMachine(this, false);
            machine.init();

            machine.setSourceBitmap(source, true, -1);

            machine.setBitmaps(null, template);

            Bitmap coloredBitmap = null;
            if (coloredBitmapFile.exists()) {
                coloredBitmap = decodeColoredBitmap(coloredBitmapFile, template);
            }
            // A successful decode may have reused template's memory through inBitmap, so template
            // is recycled only when no coloured bitmap came back.
            if (null == coloredBitmap) {
                template.recycle();
            }
            machine.preFill(coloredBitmap, null, null);
            if (null != colorBitmap && null != coloredBitmap) {
                colorBitmap[0] = coloredBitmap;
            }
        }
    }

    public void initWithData(
            Bitmap coloredBitmap,
            Bitmap source,
            Bitmap template, File coloredBitmapFile,
            HashMap<Integer, ColorRegion> areaMap,
            List<ColorEntry> executedTasks,
            HashMap<Integer, ColorRegionData> centers, HashMap<Integer, Set<Integer>> blockMap,
            boolean hasRipple, int colorType) {
        setupBaseParamBySize(source.getWidth());
        synchronized (lock) {
            if (null != machine) {
                return;
            }
            sourceBitmap = source;
            // Same build order as initWithBitmaps, plus the block map and the caller's coloured
            // bitmap go to the machine before preFill; hasRipple is passed straight to the
            // PixelMachine constructor.
            machine = new PixelMachine(this, hasRipple);
            machine.init();
            long start = System.currentTimeMillis();
            machine.setSourceBitmap(source, false, 0);

            machine.setBlockMap(blockMap);

            machine.setBitmaps(coloredBitmap, template);

            Bitmap loadedColoredBitmap = null;
            if (colorType == 2) {
                // Only colour type 2 (colored) reloads the saved colored file. A decode whose width
                // differs from the source is dropped, so the fill starts from areaMap and
                // executedTasks alone.
                loadedColoredBitmap = decodeColoredBitmap(coloredBitmapFile, template);
                if (null != loadedColoredBitmap &&
                        loadedColoredBitmap.getWidth() != source.getWidth()) {
                    loadedColoredBitmap = null;
                }
            }
            if (null == loadedColoredBitmap) {
                template.recycle();
            }
            machine.preFill(loadedColoredBitmap, areaMap, executedTasks);

            LogUtil.v("initAndPreFill takes time : " + (System.currentTimeMillis() - start));
            // The centre string is read after preFill and, once parsed, replaces whatever centres
            // the caller passed. An empty string leaves centres untouched and only logs a warning
            // when a coloured bitmap was given.
            String centerMapString = machine.getCenterMapString();

            if (null == centerMapString || centerMapString.length() <= 0) {
                if (null != coloredBitmap) {
                    LogUtil.w("centerMapString calculate failure!");
                }
            } else {
                if (null == centers) {
                    centers = new HashMap<>();
                }
                parseCenterString(centerMapString, blockMap, centers);
            }

            // The handler must be set before start so fill results come back to
            // ViewMessageHandler.
            machine.setHandler(messageHandler);

            // The machine is started only when both centres and a block map exist; otherwise it
            // stays built but not started and areaData stays null, so the number, selection and
            // fill-count methods return early.
            if (null != centers && blockMap != null) {
                // Number sizes follow the truncated density. At density 2.75 the check uses 2,
                // giving min (int)11 = 11 and max 88 px. At 3.5 the check uses 3, so the first
                // branch still applies; only a density of 4 or more gives a 6x minimum, for
                // example 24 to 128 at 4.0.
                if ((int) density <= 3) {
                    minNumberSize = (int) (density * 4);
                    maxNumberSize = (int) (density * 32);
                } else {
                    minNumberSize = (int) (density * 6);
                    maxNumberSize = (int) (density * 32);
                }
                areaData = new AreaData();
                areaData.init(centers, blockMap, areaMap);
                //区域数目超过3000的图形开启高性能模式
                int numberCount = centers.keySet().size();
                if (numberCount > 3000) {
                    Log.w("FillColorImageView",
                            "area count = " + numberCount + " > 3000, use high performance mode");
                    highPerformanceMode = true;
                } else {
                    Log.i("FillColorImageView",
                            "area count = " + numberCount + " <= 3000, use normal performance " +
                                    "mode");
                    highPerformanceMode = false;
                }
                machine.setCenterTable(areaData.getCenterTable());
                machine.start();
            }
        }
    }

    /**
     * Expects entries of "color,x,y,diameter" joined by "|". Entries with fewer than four fields
     * are skipped, and a non-numeric field throws NumberFormatException. This clears centers and
     * also edits the caller's blockMap in place.
     */
    private void parseCenterString(String centerMapString,
            HashMap<Integer, Set<Integer>> blockMap,
            HashMap<Integer, ColorRegionData> centers) {
        centers.clear();
        // Inverted index from pixel key to block id, used both to drop centres whose pixel belongs
        // to no block and to prune blockMap afterwards. A pixel listed under two blocks maps to
        // whichever comes last in iteration.
        HashMap<Integer, Integer> pixelToBlock = null;
        if (blockMap != null) {
            pixelToBlock = new HashMap<>();
            for (Map.Entry<Integer, Set<Integer>> entry : blockMap.entrySet()) {
                Set<Integer> pixels = entry.getValue();
                for (Integer pixel : pixels) {
                    pixelToBlock.put(pixel, entry.getKey());
                }
            }
        }
        String[] entries = centerMapString.split("\\|");
        for (String center : entries) {
            String[] fields = center.split(",");
            if (fields == null || fields.length < 4) {
                continue;
            }
            // The first field is the key matched against blockMap's members; a key found in no
            // block is skipped when a block map is given.
            int pixel = Integer.valueOf(fields[0]);
            if (pixelToBlock != null && pixelToBlock.get(pixel) == null) {
                continue;
            }
            int x = Integer.valueOf(fields[1]);
            int y = Integer.valueOf(fields[2]);
            int diameter = Integer.valueOf(fields[3]);
            ColorRegionData centerData = new ColorRegionData(x, y, diameter);
            centers.put(pixel, centerData);
        }
        // Prunes blockMap to keys that got a centre. With blockMap {1: {10, 20}} and the string
        // "10,5,6,8", centres holds only 10, and 20 is removed from block 1. A block emptied this
        // way is removed from blockMap entirely.
        if (pixelToBlock != null) {
            for (Map.Entry<Integer, Integer> entry :
                    pixelToBlock.entrySet()) {
                int blockId = entry.getValue();
                int pixelId = entry.getKey();
                if (null == centers.get(pixelId)) {
                    Set<Integer> pixels = blockMap.get(blockId);
                    pixels.remove(pixelId);
                    if (pixels.size() == 0) {
                        LogUtil.v("resetCenterFromString remove block : " + blockId + "!");
                        blockMap.remove(blockId);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when there is no machine, so callers can poll without checking isMachineReady.
     */
    public int getCurrentQueueSize() {
        if (machine == null) {
            return 0;
        }
        return machine.getQueueSize();
    }

    public Set<Integer> getBlockSet(int blockNo, boolean ignoreAntiAlias) {
        if (null == areaData) {
            return null;
        }
        return areaData.getBlockSet(blockNo, ignoreAntiAlias);
    }

    /**
     * Centres the view on an area's stored centre and zooms in. Each missing piece (area data,
     * centre table, centre, base param, ready view) logs and returns without moving.
     */
    public void animateToArea(int area) {
        if (null == areaData) {
            LogUtil.e("FillColorImageView", "animate to area while data=null");
            return;
        }
        AreaData.CenterTable table = areaData.getCenterTable();
        if (null == table) {
            LogUtil.e("FillColorImageView", "animate to area while data=null");
            return;
        }
        ColorRegionData center = table.getCenter(area);
        if (null == center) {
            LogUtil.e("FillColorImageView", "animate to area while center=null");
            return;
        }
        int sx = center.x;
        int sy = center.y;
        if (!isBaseParamSet()) {
            LogUtil.e("FillColorImageView", "BAD logic, base param not set");
            return;
        }
        // Converts region coordinates to image coordinates by dividing by the source-to-region
        // factor. With a factor of 0.5, centre (100, 200) becomes (200, 400).
        int x = (int) (sx / getSource2regionFactor());
        int y = (int) (sy / getSource2regionFactor());
        // Target zoom is 4x, capped by the max scale: 2 for region images, 4 for bitmap images
        // with their 8x cap.
        ScaleAnimationBuilder animator =
                animateScaleAndCenter(Math.min(4.0f, getMaxScale()), new PointF(x, y));
        if (null == animator) {
            LogUtil.e("FillColorImageView", "view not ready");
            return;
        }
        // Touch is blocked for the whole non-interruptible one-second animation, and every
        // listener path turns it back on, so a completed, cancelled or interrupted animation all
        // unlock input.
        setEnableTouch(false);
        animator.setInterruptible(false)
                .setDuration(1000L)
                .setListener(new ScaleAnimationListener() {
                    @Override
                    public void onAnimationComplete() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onAnimationCanceled() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onAnimationInterrupted() {
                        setEnableTouch(true);
                    }
                }).start();
    }

    @Override
    protected void drawImage(Canvas canvas, Matrix matrix, Paint paint, boolean debug, float scale,
            float base) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sourceBitmap, matrix, paint);
    }

    public Integer getSelectedBlockNo() {
        return selectedBlock;
    }

    /**
     * These getters report null or -1 before initWithData has built areaData.
     */
    public int[] getFillCompleteBlocks() {
        if (null == areaData) {
            return null;
        }
        return areaData.getFillState().getCompleteBlocks();
    }

    public int getBlockCount() {
        if (null == areaData) {
            return -1;
        }
        return areaData.getCenterTable().getBlockCount();
    }

    public int getFilledCount(int area) {
        if (null == areaData) {
            return -1;
        }
        return areaData.getFillState().getFilledCount(area);
    }

    /**
     * Queues a BlockFillOperation for every area of the block that was selected before, then a
     * neighbour fill for each area linked to the newly selected block. A null new block means
     * deselecting, so only the old block is handled.
     */
    private void fillNeighbors(Integer lastArea, Integer currentArea) {
        fillBlock(lastArea);
        if (null == currentArea) {
            return;
        }
        Set<Integer> neighbors = areaData.getCenterTable().getAreas(currentArea);
        if (neighbors == null) {
            return;
        }
        for (int n : neighbors) {
            fillNeighbor(currentArea, n);
        }
    }

    /**
     * Does nothing without area data, when both old and new selections are null, or when the same
     * block is picked again; otherwise it records the block and its state before queueing fills.
     */
    public void setSelectedBlock(Integer blockId, int state) {
        if (null == areaData) {
            return;
        }
        if (null == selectedBlock) {
            if (null == blockId) {
                return;
            }
        } else {
            if (selectedBlock.equals(blockId)) {
                return;
            }
        }
        Integer lastArea = selectedBlock;
        selectedBlock = blockId;
        selectedBlockParam = state;
        fillNeighbors(lastArea, blockId);
    }

    private int minNumberSize;
    private int maxNumberSize;

    @Override
    protected void drawNumbers(Canvas canvas, Matrix matrix, Paint paint, boolean debug) {
        if (null == areaData) {
            return;
        }
        if (!numberEnabled) {
            return;
        }
        // Skipped in high-performance mode while a finger is down; resetTouchState redraws them
        // when the gesture ends.
        if (highPerformanceMode && touchInProgress) {
            return;
        }
        matrix.getValues(matrixValues);
        // Only the X scale is read, so numbers size themselves to horizontal zoom.
        float currentImageScale = matrixValues[Matrix.MSCALE_X];
        for (Map.Entry<Integer, AreaData.NumberSlot> entry :
                areaData.getFillState().getNumberSlots().entrySet()) {
            AreaData.NumberSlot slot = entry.getValue();
            int number = slot.number;
            if (number < 0) {
                LogUtil.w("FillColorImageView", "undefined num " + entry.getKey());
                continue;
            }
            ColorRegionData center = slot.center;
            if (null == center) {
                LogUtil.w("FillColorImageView", "undefined num Center " + entry.getKey());
                continue;
            }
            float sx = center.x;
            float sy = center.y;
            sourcePoint[0] = sx;
            sourcePoint[1] = sy;
            matrix.mapPoints(mappedPoint, sourcePoint);
            // Centres mapped outside the screen rectangle captured at construction are not drawn,
            // which keeps large pictures from laying out off-screen numbers.
            if (mappedPoint[0] < 0) {
                continue;
            }
            if (mappedPoint[0] > screenWidth) {
                continue;
            }
            if (mappedPoint[1] < 0) {
                continue;
            }
            if (mappedPoint[1] > screenHeight) {
                continue;
            }
            // Text size is twice the centre's size times the zoom. With size 3 at 2x zoom that is
            // 12 px. At density 3 or lower, a size at or under the minimum first gets 5 px added,
            // and if still too small it is skipped. Sizes above the maximum are clamped.
            int px = (int) (center.size * currentImageScale * 2);
            if (px <= minNumberSize && (int) density <= 3) {
                px += 5;
            }
            if (px <= minNumberSize) {
                continue;
            }
            if (px > maxNumberSize) {
                px = maxNumberSize;
            }
            int halfWidth;
            // Stored numbers are 0-based and drawn 1-based, so values below 9 show as one digit
            // and are measured against "9"; larger values are measured against "99".
            if (number < 9) {
                numberPaint.setTextSize(px);
                halfWidth = (int) numberPaint.measureText("9");
            } else {
                numberPaint.setTextSize(px);
                halfWidth = (int) numberPaint.measureText("99");
            }
            number++;
            // X is shifted left by half the measured width (integer division) and the baseline is
            // pushed down by half the text size, so the text sits roughly centred on the point.
            canvas.drawText(
                    String.valueOf(number),
                    mappedPoint[0] - halfWidth / 2,
                    mappedPoint[1] + px / 2,
                    numberPaint);
        }
    }

    /**
     * After release, machine is null, so the methods that check it turn into no-ops and a later
     * init call can build a fresh machine. The draw-progress listener is cleared as well.
     */
    public void releaseMachine() {
        synchronized (lock) {
            if (null != machine) {
                machine.release();
                machine = null;
            }
        }
        colorDrawListener = null;
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void setEnableTouch(boolean enable) {
        this.touchEnabled = enable;
    }

    public void setColorByNumListener(ColorByNumListener l) {
        this.colorByNumListener = l;
    }

    /**
     * Replays a recorded colour entry with the given colour and state under the lock. Unlike a
     * tap, it does not notify the draw-progress listener.
     */
    public void executeTask(ColorEntry colorEntry, int color, int state) {
        synchronized (lock) {
            if (null == colorEntry || machine == null) {
                return;
            }
            ExecuteOperation operation = new ExecuteOperation();
            operation.task = colorEntry;
            operation.color = color;
            operation.state = state;
            applyOperation(operation, false);
        }
    }

    public PixelMachine getMachine() {
        return machine;
    }

    /**
     * Moves to a point given in region coordinates, zooming to rate times the default minimum
     * scale over 400 ms. Touch is not disabled here, but every end path of the animation turns it
     * on.
     */
    public void animateToPoint(int realX, int realY, float rate) {
        if (!isBaseParamSet()) {
            LogUtil.e("FillColorImageView", "BAD logic, base param not set");
            return;
        }
        int x = (int) (realX / getSource2regionFactor());
        int y = (int) (realY / getSource2regionFactor());
        ScaleAnimationBuilder animator =
                animateScaleAndCenter(rate * getDefaultMinScale(), new PointF(x, y));
        if (null == animator) {
            LogUtil.e("FillColorImageView", "view not ready");
            return;
        }
        animator.setInterruptible(false)
                .setDuration(400L)
                .setListener(new ScaleAnimationListener() {
                    @Override
                    public void onAnimationComplete() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onAnimationCanceled() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onAnimationInterrupted() {
                        setEnableTouch(true);
                    }
                }).start();
    }

    /**
     * Needs a selected block and a machine. If the machine is busy, the listener decides:
     * onMachineBusy returning true drops the tap, false queues it anyway. Returns true only when
     * the ClickOperation was queued.
     */
    public boolean onAreaClick(int realX, int realY) {
        LogUtil.d("FillColorImageView", "Click " + realX + "," + realY);
        if (null == selectedBlock) {
            colorByNumListener.onNoColorSelected();
            return false;
        }
        ClickOperation operation = new ClickOperation();
        operation.blockNo = selectedBlock;
        operation.state = selectedBlockParam;
        operation.x = realX;
        operation.y = realY;
        if (null != machine) {
            if (!machine.isIdle()) {
                LogUtil.i("FillColorImageView", "try fill color when mMachine is busy");
                if (colorByNumListener.onMachineBusy()) {
                    return false;
                }
            }
            colorByNumListener.onFillStart();
            applyOperation(operation, true);
            return true;
        }
        return false;
    }

    /**
     * Tells the draw-progress listener before queuing, and only when asked; both are skipped when
     * there is no machine.
     */
    private void applyOperation(ColorOperation operation, boolean notifyColorDraw) {
        if (null != machine && null != operation) {
            if (notifyColorDraw && null != colorDrawListener) {
                colorDrawListener.onColorDrawProgressChanged();
            }
            machine.execute(operation);
        }
    }

    /**
     * Stores the rectangle and asks for a redraw from any thread.
     */
    public void setVisibleRect(int left, int top, int right, int bottom) {
        visibleRect.set(left, top, right, bottom);
        postInvalidate();
    }

    //用灰色标记目标区域
    private void fillNeighbor(int referArea, int targetArea) {
        // Skips areas that the fill state already counts as filled for the reference block.
        if (areaData.getFillState().isAreaFilled(referArea, targetArea)) {
            return;
        }
        FillOperation fillOperation = new FillOperation();
        fillOperation.color = DEFAULT_BACKGROUND_COLOR;
        fillOperation.area = targetArea;
        applyOperation(fillOperation, false);
    }

    private void fillBlock(Integer blockNo) {
        if (null == machine) {
            return;
        }
        if (null == blockNo) {
            return;
        }
        // Covers all areas the fill state lists for the block.
        Set<Integer> blocks = areaData.getFillState().getBlockAreas(blockNo);
        BlockFillOperation fillOperation = new BlockFillOperation();
        fillOperation.areas = blocks;
        applyOperation(fillOperation, false);
    }

    public void setProgressCallback(ReplayStep callback) {
        if (null != machine) {
            machine.setProgressCallback(callback);
        }
    }

    /**
     * Called from the handler with the block number and the filled pixel key. The pixel is added
     * straight into the live set from the fill state. For example, a block with 5 areas that
     * reaches 5 filled entries is marked complete, and the listener gets the completed and total
     * block counts.
     */
    public void onFillDone(int area, int pixel) {
        LogUtil.d("FillColorImageView", "fill done callback:," + area + "," + pixel);
        Set<Integer> filledAreas = areaData.getFillState().getFilledAreas(area);
        if (filledAreas == null) {
            return;
        }
        filledAreas.add(pixel);

        areaData.getFillState().markAreaFilled(pixel);

        int areaCount = areaData.getCenterTable().getAreaCount(area);
        int filledCount = filledAreas.size();
        colorByNumListener.onAreaFilled(area, filledCount, areaCount);
        if (areaCount == filledCount) {
            //一个色号完成
            areaData.getFillState().markBlockComplete(area);
            colorByNumListener.onBlockComplete(areaData.getFillState().getCompleteBlockCount(),
                    areaData.getCenterTable().getBlockCount());
        }
    }

    public void setOnFillFirstAreaCallback(Runnable callback) {
        firstAreaCallback = callback;
    }

    private void runFirstAreaCallback() {
        if (null != firstAreaCallback) {
            firstAreaCallback.run();
        }
    }

    /**
     * Reached only through the handler message for a wrong fill and passed straight to the
     * listener.
     */
    private void onFillWrong() {
        LogUtil.d("FillColorImageView", "fill wrong callback");
        colorByNumListener.onFillWrong();
    }

    /**
     * Holds the view weakly so pending messages do not keep it alive; messages that arrive after
     * the view is collected are dropped.
     */
    private static class ViewMessageHandler extends Handler {

        Reference<FillColorImageView> viewRef;

        ViewMessageHandler(FillColorImageView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FillColorImageView view = viewRef.get();
            if (null == view) {
                return;
            }
            // Maps message codes to view callbacks; for fill-done, arg1 is the block and arg2 the
            // pixel key passed to onFillDone. Unknown codes are ignored.
            switch (msg.what) {
                case HANDLER_MSG_PROGRAM_RELEASED:
                    view.runProgramRelease();
                    break;
                case HANDLER_MSG_FILL_DONE:
                    view.onFillDone(msg.arg1, msg.arg2);
                    break;
                case HANDLER_MSG_FILL_WRONG:
                    view.onFillWrong();
                    break;
                case HANDLER_MSG_FILL_FIRST:
                    view.runFirstAreaCallback();
                    break;
                default:
                    break;
            }
        }
    }

    private Runnable programReleaseCallback;

    public void setProgramReleaseCallback(Runnable callback) {
        programReleaseCallback = callback;
    }

    public void runProgramRelease() {
        if (null != programReleaseCallback) {
            programReleaseCallback.run();
        }
    }

    /**
     * Tracks multi-window changes after the view is ready and attached.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //检测多窗口变化
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isReady()) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            boolean isMultiWindow = getContext() instanceof Activity
                    && ((Activity) getContext()).isInMultiWindowMode();
            if (isMultiWindow) {
                setMinimumScaleType(3);
                // While in multi-window, the minimum scale and Y follow the height change. Going
                // from 1600 to 800 px gives a ratio of 0.5, halving both. Leaving multi-window
                // restores the default minimum scale.
                float ratio = (float) h / oldh;
                setMinScale(getMinScale() * ratio);
                setY(getY() * ratio);
                refreshScale();
            } else if (inMultiWindow) {
                setMinimumScaleType(1);
                setMinScale(getDefaultMinScale());
                refreshScale();
            }
            inMultiWindow = isMultiWindow;
        }
    }

    /**
     * Returns null unless a machine exists, the file exists and its bytes can be read. Decoding
     * starts at the offset the machine reports for the data, and reuses reuseBitmap's memory only
     * when it is mutable.
     */
    public Bitmap decodeColoredBitmap(File coloredFile, Bitmap reuseBitmap) {
        Bitmap coloredBitmap = null;
        if (null != machine && coloredFile.exists()) {
            byte[] array = FileUtil.readBytes(coloredFile);
            if (null != array) {
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (null != reuseBitmap && reuseBitmap.isMutable()) {
                    bitmapOptions.inBitmap = reuseBitmap;
                }
                int offset = machine.getDataOffset(array, array.length);
                try {
                    // If decoding into the reused bitmap throws IllegalArgumentException, the
                    // decode is retried once without reuse; without a reuse bitmap, the exception
                    // leaves the result null.
                    coloredBitmap =
                            BitmapFactory.decodeByteArray(array, offset, array.length - offset,
                                    bitmapOptions);
                } catch (IllegalArgumentException e) {
                    //预防内存复用失败的极端情况，fallback到不使用内存复用
                    if (bitmapOptions.inBitmap != null) {
                        LogUtil.w("prepareColoredBitmap error : " + e.toString());
                        coloredBitmap =
                                BitmapFactory.decodeByteArray(array, offset, array.length - offset);
                    }
                }
                LogUtil.v(
                        "[draw] coloredBitmap = " + coloredBitmap + ", reuseBitmap = " + reuseBitmap);
            }
        }
        return coloredBitmap;
    }
}
