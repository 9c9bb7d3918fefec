/*
 * Shares, saves, deletes and restarts finished coloring works. Sharing and saving both decode the
 * work's thumbnail file and stamp a watermark in its bottom-right corner, sized by the image
 * width. isSaving blocks a second share until the share listener reports back, and lastSaveTime
 * limits saves to one every 2 seconds. Deleting and restarting clear the work's cached and stored
 * data. Opening the drawing screen happens only when the stored context is an activity.
 */
package com.minovex.business.color.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;

import com.common.log.LogUtil;
import com.minovex.App;
import com.minovex.analytics.ColorCacheManager;
import com.minovex.analytics.ImageFileDeleter;
import com.minovex.analytics.ImageRecordWriter;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.common.utils.BitmapSaver;
import com.minovex.common.utils.MediaScanHelper;
import com.minovex.common.util.ShareUtil;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ToastUtil;
import com.shuzizitianse.R;

import java.io.File;

public class ImageShareManager {

    /**
     * Set when a share starts; cleared by onShareResult or by a null save uri.
     */
    private boolean isSaving;
    /**
     * Updated only after a file is actually written, so a save rejected for permission or decode
     * reasons does not start the 2-second wait.
     */
    private long lastSaveTime;
    private Context context;


    public ImageShareManager(Context context) {
        this.context = context;
    }

    /**
     * Returns without doing anything if the activity is gone, a share is already running, or the
     * thumbnail cannot be decoded. The flag is set only once a bitmap exists, so an early return
     * never leaves it stuck.
     */
    public void shareImage(Activity activity, String workId) {
        if(activity == null || activity.isFinishing()) return;
        if(isSaving) return;
        final Bitmap finishImage = decodeWithWatermark(activity,ColorFiles.thumbFile(workId).getAbsolutePath());
        if(finishImage == null) return;

        isSaving = true;
        ShareUtil.ShareListener shareListener = new ShareUtil.ShareListener() {
            @Override
            public void onSaveStarted() {
                LogUtil.info("onSaveImageStarted");
            }

            @Override
            public void onSaveFinished(Uri uri) {
                LogUtil.info("onSaveImageFinished uri: " + uri);
                // A null uri means the save step produced nothing, so the flag is released here.
                if(uri == null) {
                    ImageShareManager.this.isSaving = false;
                }
            }

            @Override
            public void onShareResult(boolean success, Exception e) {
                ImageShareManager.this.isSaving = false;
                if (!success) {
                    ToastUtil.show(R.string.pbn_toast_share_failed);
                } else {
                    AchieveManager.getInstance().recordEvent(AchieveEventData.AchieveEvent.SHARE, null);
                }
            }
        };
        ShareUtil.shareBitmap(activity, finishImage, shareListener);
    }

    /**
     * For example, calls at t=1000 and t=2500 ms: the second is dropped because 1500 < 2000. After
     * that it checks the storage permission, the folder, the source thumbnail and the decode,
     * showing the failure toast at each check that fails.
     */
    public void saveImage(String workId) {
        long now = System.currentTimeMillis();
        if(now - lastSaveTime < 2000) return;

        // check permission
        int permission = ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(PackageManager.PERMISSION_DENIED == permission) {
            ToastUtil.show(R.string.pbn_toast_img_save_failed);
            return;
        }
        // check dir
        File extRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Saves go to a PaintByNumber folder under the public Pictures directory; the result of
        // mkdirs is not checked.
        File saveDir = new File(extRoot, "PaintByNumber");
        if(!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // check file
        File srcFile = ColorFiles.thumbFile(workId);
        if(!srcFile.exists()) {
            ToastUtil.show(R.string.pbn_toast_img_save_failed);
            return;
        }
        Bitmap bitmap = decodeWithWatermark(App.getInstance(), srcFile.getAbsolutePath());
        if(bitmap == null) {
            ToastUtil.show(R.string.pbn_toast_img_save_failed);
            return;
        }
        // dest path
        File destFile = new File(saveDir, workId + ".png");
        if(destFile.exists()) {
            destFile.delete();
        }
        BitmapSaver.saveBitmap(bitmap, destFile);
        lastSaveTime = now;
        // Which toast is shown depends on whether the media scan of the new file succeeds.
        if (MediaScanHelper.scanFile(context, destFile)) {
            ToastUtil.show(R.string.pbn_toast_img_saved, Gravity.CENTER);
        } else {
            ToastUtil.show(R.string.pbn_toast_img_save_failed, Gravity.CENTER);
        }

    }

    /**
     * Removes the finished-image files, the cache entry, the image record and the data files. It
     * then sets the record state to 3 and finally deletes the work itself.
     */
    public void deleteWork(String workId) {
        // delete finished
        ImageFileDeleter.delete(context, workId);
        ColorCacheManager.getInstance().remove(workId);
        // img data
        new ImageRecordWriter(workId).delete();
        // delete data files
        ColorStorage.deleteDataFiles(workId);
        // record
        ColorRecordRepository.updateState(context, workId, 3);
        // delete work
        ColorStorage.deleteWork(workId);
    }

    /**
     * Passes 3 here where restartColorDraw passes 2; both also pass 13 and false.
     */
    public void startColorDraw(String id, String cateName) {
        if(context instanceof Activity) {
            ColorDrawActivity.startForResult((Activity) context, id, 3
                    , cateName, 13, false);
        }
    }

    /**
     * Clears the same progress data as deleteWork but keeps the work and its record state, then
     * opens the drawing screen with 2 instead of 3.
     */
    public void restartColorDraw(String id, String cateName) {
        ColorStorage.deleteDataFiles(id);
        ImageFileDeleter.delete(context, id);
        ColorCacheManager.getInstance().remove(id);
        new ImageRecordWriter(id).delete();
        if(context instanceof Activity) {
            ColorDrawActivity.startForResult((Activity) context, id, 2
                    , cateName, 13, false) ;
        }
    }

    /**
     * Draws both bitmaps onto a new ARGB_8888 bitmap the size of the photo; neither input is
     * recycled. For example, a 1024×1024 photo with a 192×136 watermark and 28px margins puts the
     * watermark at (804, 860).
     */
    public static Bitmap overlayWatermark(Bitmap photo, Bitmap watermark, int rightMargin, int bottomMargin) {

        int picW = photo.getWidth();
        int picH = photo.getHeight();

        int watermarkW = watermark.getWidth();
        int watermarkH = watermark.getHeight();

        int x = picW - watermarkW - rightMargin;
        int y = picH - watermarkH - bottomMargin;

        // start canvas
        Bitmap newImage = Bitmap.createBitmap(picW, picH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        canvas.drawBitmap(photo, 0, 0, null);
        canvas.drawBitmap(watermark, x, y, null);
        return newImage;
    }

    /**
     * Scales by separate x and y factors to exactly newW×newH, then recycles the source, so
     * callers must not use the passed bitmap afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int newW, int newH) {
        if(bitmap == null) return null;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix m = new Matrix();
        m.postScale((float)newW / w, (float)newH / h);
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
        if(!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBmp;
    }

    /**
     * Decodes the drawable on every call and scales it only when its size differs from the
     * requested one.
     */
    static Bitmap loadWatermark(Context context, int reqW, int reqH) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mask_2);
        return src.getWidth() != reqW || src.getHeight() != reqH ? scaleBitmap(src, reqW, reqH) : src;
    }

    private Bitmap decodeWithWatermark(Context context, String filepath) {
        Bitmap src = BitmapFactory.decodeFile(filepath);
        return addWatermark(context, src);
    }

    /**
     * The base watermark is 96×68 with 14px right and bottom margins, and it returns null when the
     * source is null.
     */
    public static Bitmap addWatermark(Context context, Bitmap src) {
        if(src == null) return null;
        int destW = 96;
        int destH = 68;
        int destRight = 14;
        int destBottom = 14;
        // watermark size and margins grow with every full 512px of image width
        int iw = src.getWidth();
        int factor = iw / 512;
        // Scaling starts only at factor 2, so images narrower than 1024px keep the base size. For
        // example, a 2048-wide image gives factor 4: a 384×272 watermark with 56px margins.
        if(factor > 1) {
            destW *= factor;
            destH *= factor;
            destBottom = destRight = destRight * factor;
        }
        Bitmap watermark = loadWatermark(context, destW, destH);
        return overlayWatermark(src, watermark, destRight, destBottom);
    }

}
