/*
 * Prepares a coloring work off the main thread and hands it to the drawing screen. doInBackground
 * decodes the main image, either through a region decoder or as one scaled bitmap, then decodes
 * the region map bitmap and loads saved fill progress. When no progress is stored it seeds
 * progress from the work's default color ids and writes it back. Everything is passed to the
 * activity's fill view through initWithData. The image object, or null on any failure, goes
 * through onPostExecute to handleImageResult, which calls the activity's complete or error handler
 * only while it is still alive.
 */
package com.minovex.business.color.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseIntArray;

import com.common.log.LogUtil;
import com.minovex.abtest.AbTestManager;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.content.image.model.ColorImageData;
import com.minovex.content.image.model.ColorRegionDef;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.provider.bitmap.FillBitmapProvider;
import com.minovex.color.fill.model.area.ColorRegion;
import com.minovex.color.fill.model.area.ColorRegionData;
import com.minovex.color.fill.model.area.image.BitmapColorImage;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.model.area.image.RegionColorImage;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.util.FillBitmapUtil;
import com.minovex.exception.DebugException;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorImageBase> {
    /**
     * Held weakly so a running task does not keep a closed screen in memory; every use calls get()
     * and checks for null.
     */
    private Reference<ColorDrawActivity> activityRef;
    private ColorImageData imageData;
    /**
     * Either 1024 or 2048, enforced by the constructor. It is the target for scaled decodes and
     * the width the region bitmap must have for color type 2.
     */
    private final int size;
    /**
     * Either 1 or 2. Type 2 decodes the region file unscaled and mutable, width-checks it, and
     * gives the fill view a colored output file.
     */
    private final int colorType;


    /**
     * Fails fast by throwing DebugException for any other size or color type, so a task never
     * starts with values the decode paths cannot handle. For example, a size of 512 throws here.
     */
    public ColorDrawInitTask(ColorDrawActivity activity, ColorImageData imageData, int size) {
        activityRef = new WeakReference<>(activity);
        this.imageData = imageData;
        this.size = size;
        if(size != 1024 && size != 2048) {
            throw new DebugException("Not support size");
        }
        int colorType = imageData.getColorType();
        if( colorType != 1
                && colorType != 2) {
            throw new DebugException("Not support colortype");
        }
        this.colorType = colorType;
    }

    /**
     * Returns a w×h base picture for the fill view. A BitmapColorImage reuses its own bitmap when
     * the dimensions already match; otherwise the main file is decoded again with w as the target.
     * A RegionColorImage draws through its provider, but only after prepare returns non-null. Any
     * other case returns null, which makes the caller abort.
     */
    private Bitmap loadBaseBitmap(Context context, String id, ColorImageBase data, int w, int h) {
        if(data instanceof BitmapColorImage) {
            final Bitmap bitmap = ((BitmapColorImage) data).getBitmap();
            if(bitmap.getWidth() != w || bitmap.getHeight() != h) {
                return FillBitmapUtil.decodeScaled(ColorFiles.mainFile(id), w);
            }else {
                return bitmap;
            }
        }else if(data instanceof RegionColorImage) {
            FillBitmapProvider provider = ((RegionColorImage) data).getProvider();
            if (provider.prepare(context, null) != null) {
                return provider.createBitmap(w, h);
            }
        }
        return null;
    }

    /**
     * On a decode failure the region file is deleted and null is returned. For color type 2, a
     * width other than size also deletes the file and recycles the bitmap. For example, with size
     * 2048 a 1024-wide file is removed and null comes back.
     */
    private Bitmap decodeRegionBitmap(String id, boolean isColoredType, int size) {
        Bitmap bitmap;
        if(isColoredType) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable asks BitmapFactory for a bitmap whose pixels can be changed after
            // decoding.
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(ColorFiles.reFile(id).getAbsolutePath(), options);
        }else {
            bitmap = FillBitmapUtil.decodeScaledFile(ColorFiles.reFile(id).getAbsolutePath(), size, size);
        }
        if(bitmap == null) {
            LogUtil.error("ColorDrawInitTask", "decode region file err!!");
            ColorFiles.reFile(id).delete();
            return null;
        }
        // Only the type 2 path is width-checked; the other path was decoded with size as both
        // target dimensions.
        if(bitmap.getWidth() != size && isColoredType) {
            ColorFiles.reFile(id).delete();
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }

    @Override
    protected ColorImageBase doInBackground(Void... voids) {

        LogUtil.debug("ColorDrawInitTask", "doInBackground start");

        final String id = imageData.getWorkId();

        final ColorRegionDef[] colorRegionDefs = imageData.getRegionDefs();
        final HashMap<Integer, ColorRegionData> data = imageData.getRegionData();
        // With no region definitions or no region data there is nothing to color, so null is
        // returned and the activity gets the error callback.
        if(colorRegionDefs == null || colorRegionDefs.length == 0 || data == null || data.size() == 0) {
            return null;
        }
        ColorImageBase colorImage;
        // FillConfig chooses the image backend: a region decoder over the main file, or the whole
        // file decoded into one bitmap.
        if(FillConfig.useRegionDecoder()) {
            colorImage = RegionColorImage.create(ColorFiles.mainFile(id), FillConfig.getRegionSize());
        }else {
            Bitmap bitmap;
            try {
                // Decode exceptions are swallowed and turned into a null result, the same as a
                // null bitmap.
                bitmap = FillBitmapUtil.decodeScaled(ColorFiles.mainFile(id), size);
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if(bitmap == null) {
                return null;
            }
            colorImage = BitmapColorImage.create(bitmap);
        }
        final boolean isColoredType = colorType == 2;
        Bitmap regionBmp = decodeRegionBitmap(id, isColoredType, size);
        if(regionBmp == null) return null;
        // Keys are the array positions 0..n-1 of the region definitions, each mapped to that
        // definition's block ids.
        final HashMap<Integer, Set<Integer>> colorBlockIds = new HashMap<>();
        for(int i = 0; i < colorRegionDefs.length; i++) {
            colorBlockIds.put(i, colorRegionDefs[i].blockIds);
        }

        // The white canvas matches the region bitmap's own dimensions, not size, because type 2
        // keeps the file's native size.
        Bitmap colorBaseBmp = Bitmap.createBitmap(regionBmp.getWidth(), regionBmp.getHeight() , Bitmap.Config.ARGB_8888);
        colorBaseBmp.eraseColor(Color.WHITE);

        HashMap<Integer, ColorRegion> restoreData = ColorStorage.readAreaMap(id);
        List<ColorEntry> executedTasks = ColorStorage.readExecutedTasks(id);

        // Default colors are applied only when no executed tasks are stored. Both the area map and
        // the task list are replaced and saved, so the next open reads them back instead of
        // seeding again. If no default ids exist, restoreData stays whatever readAreaMap returned.
        if(executedTasks == null || executedTasks.isEmpty()) {
            int[] colorIds = imageData.getDefaultColorIds();
            if(colorIds != null && colorIds.length > 0) {
                restoreData = new HashMap<>();
                executedTasks = new LinkedList<>();
                fillColorMap(colorRegionDefs, colorIds, restoreData, executedTasks);
                ColorStorage.saveAreaMap(id, restoreData);
                ColorStorage.saveExecutedTasks(id, executedTasks);
            }
        }


        // The activity is checked only now, after the decoding work, because initWithData and the
        // A/B config both need it.
        ColorDrawActivity activity = activityRef.get();
        if(activity == null) {
            return null;
        }else if(activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        // A localCenter value of 1 turns on the base bitmap path.
        boolean serverConfigLocCenter = AbTestManager.getInstance().getConfig(activity).localCenter == 1;
        // Ripple is enabled only above API 23.
        boolean hasRipple = Build.VERSION.SDK_INT > Build.VERSION_CODES.M;

        LogUtil.info("[image] localCenter = " + serverConfigLocCenter + ", hasRipple = " + hasRipple);
        try {
            Bitmap baseBitmap;
            // With localCenter on, the base bitmap is required and its absence aborts; with it
            // off, null is passed on purpose.
            if(serverConfigLocCenter) {
                baseBitmap = loadBaseBitmap(activity, id, colorImage, regionBmp.getWidth(), regionBmp.getHeight());
                if(baseBitmap == null) return null;
            }else {
                baseBitmap = null;
            }
            // Only color type 2 gets a file for storing the colored bitmap.
            File storeBmpSrc = isColoredType ? ColorFiles.coloredFile(id) : null;
            activity.binding.fillColorImageView.initWithData(baseBitmap, colorBaseBmp, regionBmp
                    , storeBmpSrc, restoreData, executedTasks, data, colorBlockIds, hasRipple, colorType);
            return colorImage;
        }catch (ClassCastException ignore) {
            return null;
        }
    }

    /**
     * First builds a block-to-color table from every definition's hex color; a block listed in
     * several definitions keeps the last one. Then, for each default id in array order, it adds a
     * ColorRegion and appends a ColorEntry. A default block not in any definition gets color 0,
     * the SparseIntArray default. For example, a definition "#FF0000" with blocks {3,5} and
     * defaults [5] give restoreData {5: red} and tasks [(5, red)]. An unparseable colorHex makes
     * Color.parseColor throw.
     */
    private static void fillColorMap(ColorRegionDef[] colorRegionDefs, int[] defaultColorIds,
                              HashMap<Integer, ColorRegion> restoreData, List<ColorEntry> executedTasks) {
        SparseIntArray map = new SparseIntArray();
        for (ColorRegionDef def : colorRegionDefs) {
            int color = Color.parseColor(def.colorHex);
            for (int block : def.blockIds) {
                map.put(block, color);
            }
        }

        for (int block : defaultColorIds) {
            int color = map.get(block);
            ColorRegion region = new ColorRegion();
            region.color = color;
            restoreData.put(block, region);
            executedTasks.add(new ColorEntry(block, color));
        }
    }

    @Override
    protected void onPostExecute(ColorImageBase data) {
        handleImageResult(data);
    }

    /**
     * Does nothing if the activity was collected, is finishing or is destroyed. Otherwise null
     * goes to the error handler and a non-null image to the complete handler.
     */
    protected void handleImageResult(ColorImageBase data) {
        ColorDrawActivity activity = activityRef.get();
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(data == null) {
                activity.handleColorImageInitError();
            }else {
                activity.handleColorImageInitComplete(data);
            }
        }
    }
}
