/*
 * Prepares a fill view in the background. It decodes the saved region bitmap, builds the line-art
 * source either as a region decoder or as a bitmap scaled to the region width, and allocates a
 * blank ARGB canvas of the same size. All of these go to the callback's fill view. The result is
 * then handed to the callback on the main thread. The callback is held weakly and its
 * checkStateEnable is asked both before touching the view and before delivery, so a closed dialog
 * gets nothing; any failure yields a null result, reported as an init error.
 */
package com.minovex.business.color.draw.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.common.log.LogUtil;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.model.area.image.BitmapColorImage;
import com.minovex.color.fill.model.area.image.ColorImageBase;
import com.minovex.color.fill.model.area.image.RegionColorImage;
import com.minovex.color.fill.util.FillBitmapUtil;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorDrawInitTask.ColorDrawResult> {
    private final Reference<ColorDrawCallback> callbackRef;
    private final String imageId;
    private final int mode;

    public ColorDrawInitTask(ColorDrawCallback target, String imageId, int mode) {
        // Weak so a pending task does not keep a dismissed dialog and its activity alive.
        this.callbackRef = new WeakReference<>(target);
        this.imageId = imageId;
        this.mode = mode;
    }

    /**
     * Options stay null unless a mutable bitmap is wanted; a file that fails to decode is deleted
     * so later attempts do not hit it again.
     */
    private Bitmap decodeRegionBitmap(String id, boolean mutable) {
        BitmapFactory.Options options = null;
        if (mutable) {
            options = new BitmapFactory.Options();
            options.inMutable = true;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(ColorFiles.reFile(id).getAbsolutePath(), options);
        if (bitmap == null) {
            ColorFiles.reFile(id).delete();  // 删除无法解码的文件
            return null;
        }
        return bitmap;
    }

    @Override
    protected ColorDrawResult doInBackground(Void... voids) {
        LogUtil.v("ColorDrawInitTask", "doInBackground start");
        // mode 2: colored
        Bitmap regionBitmap = decodeRegionBitmap(imageId, mode == 2);
        // A missing or undecodable region file ends the task with a null result, which
        // deliverResult reports as an error.
        if (regionBitmap == null) {
            return null;
        }
        ColorImageBase data;
        if (FillConfig.useRegionDecoder()) {
            data = RegionColorImage.create(ColorFiles.mainFile(imageId), FillConfig.getRegionSize());
        } else {
            Bitmap lineArt;
            try {
                // Scaled to the region bitmap's width so the line art lines up with it; any
                // exception counts as failure.
                lineArt = FillBitmapUtil.decodeScaled(ColorFiles.mainFile(imageId), regionBitmap.getWidth());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (lineArt == null) {
                return null;
            }
            data = BitmapColorImage.create(lineArt);
        }
        // Same size as regionBitmap at 4 bytes per pixel, e.g. 1000 x 1000 takes 4,000,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(regionBitmap.getWidth(), regionBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // One-slot array handed to initWithBitmaps, whose first element becomes the result's paint
        // bitmap.
        Bitmap[] paintBitmap = new Bitmap[1];
        ColorDrawCallback callback = callbackRef.get();
        if (callback == null) {
            return null;
        }
        if (!callback.checkStateEnable()) {
            return null;
        }
        try {
            // Touches the fill view from the background thread; a ClassCastException from it ends
            // the task with a null result.
            callback.getFIV().initWithBitmaps(bitmap, regionBitmap,
                    ColorFiles.coloredFile(imageId), paintBitmap);
        } catch (ClassCastException ce) {
            return null;
        }
        ColorDrawResult result = new ColorDrawResult();
        result.bitmap = paintBitmap[0];
        result.data = data;
        return result;
    }

    @Override
    protected void onPostExecute(ColorDrawResult result) {
        deliverResult(result);
    }

    /**
     * A null callback or a disabled state drops the result silently; only a live, enabled callback
     * sees a null result as an error.
     */
    protected void deliverResult(ColorDrawResult result) {
        ColorDrawCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        if (!callback.checkStateEnable()) {
            return;
        }
        if (result == null) {
            callback.handleColorImageInitError();
        } else {
            callback.handleColorImageInitComplete(result.data, result.bitmap);
        }

    }


    /**
     * Pairs the image source with the paint bitmap passed back to the callback.
     */
    protected static class ColorDrawResult {
        ColorImageBase data;
        Bitmap bitmap;
    }

    /**
     * Implemented by the dialog; getFIV must return a fill view that already exists when the task
     * runs.
     */
    public interface ColorDrawCallback {
        boolean checkStateEnable();

        FillColorImageView getFIV();

        void handleColorImageInitError();

        void handleColorImageInitComplete(ColorImageBase data, Bitmap paintBitmap);
    }

}
