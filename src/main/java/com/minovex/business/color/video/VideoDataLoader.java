/*
 * Builds the generator input for one work as a single-value Observable whose file reads happen on
 * whatever scheduler the subscriber chooses. Both variants need the re file and the main or
 * foreground file (chosen by FillConfig) to exist, and at least one executed fill task; otherwise
 * they yield an empty Result. The file variant packs each task as a pixel and color pair. The
 * bitmap variant keeps only pixels and adds the bitmap as an overlay. Both use a 512 frame and the
 * same watermark.
 */
package com.minovex.business.color.video;

import android.graphics.Bitmap;

import com.minovex.App;
import com.minovex.business.color.storage.ColorFiles;
import com.minovex.business.color.storage.ColorStorage;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.common.data.Result;
import com.ober.ovideo.task.BitmapInput;
import com.ober.ovideo.task.FileInput;
import com.ober.ovideo.task.Input;
import com.ober.ovideo.task.Watermark;
import com.shuzizitianse.R;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

final class VideoDataLoader {
    
    static Observable<Result<Input>> load(String workId) {
        // fromCallable defers the work until subscription, and an exception thrown while building
        // is delivered as onError.
        return Observable.fromCallable(() -> loadInternal(workId));
    }
    
    private static Result<Input> loadInternal(String workId) throws Exception {
        return buildVideoData(workId);
    }
    
    static Observable<Result<Input>> load(String workId, Bitmap bitmap) {
        return Observable.fromCallable(() -> loadInternal(workId, bitmap));
    }
    
    private static Result<Input> loadInternal(String workId, Bitmap bitmap) throws Exception {
        return buildVideoDataWithBitmap(workId, bitmap);
    }
    
    private static Result<Input> buildVideoData(String workId) {
        FileInput result = new FileInput();
        // The foreground file is used when foreground mode is on, otherwise the main file. It
        // becomes secondFile, while the re file becomes firstFile.
        File mainFile = FillConfig.isForegroundEnabled() ? ColorFiles.foregroundFile(workId) : ColorFiles.mainFile(workId);
        if (!mainFile.exists()) {
            return Result.empty();
        } else {
            result.secondFile = mainFile;
        }
    
    
        File reFile = ColorFiles.reFile(workId);
        if (!reFile.exists()) {
            return Result.empty();
        } else {
            result.firstFile = reFile;
        }
        result.width = 512;
    
        List<ColorEntry> executedTasks = ColorStorage.readExecutedTasks(workId);
        if (executedTasks != null && !executedTasks.isEmpty()) {
            int size = executedTasks.size();
            // Two ints per task, interleaved: tasks (p1, c1) and (p2, c2) give the array [p1, c1,
            // p2, c2].
            int[] pixels = new int[size * 2];
        
            for (int i = 0; i < size; i++) {
                ColorEntry task = executedTasks.get(i);
                pixels[i * 2] = task.pixel;
                pixels[i * 2 + 1] = task.color;
            }
            result.pixels = pixels;
            // One fifteenth of the task count, with a floor of 4. For example, 30 tasks give
            // max(2, 4) = 4, and 150 tasks give 10.
            result.offset = Math.max(size / 15, 4);
            result.watermark = createWatermarkConfig();
        
            return new Result<>(result);
        }
    
        return Result.empty();
    }
    
    private static Result<Input> buildVideoDataWithBitmap(String workId, Bitmap bitmap) {
        // A null bitmap yields an empty result before any file is checked.
        if (bitmap == null) {
            return Result.empty();
        }
    
        BitmapInput result = new BitmapInput();
        File mainFile = FillConfig.isForegroundEnabled() ? ColorFiles.foregroundFile(workId) : ColorFiles.mainFile(workId);
        if (!mainFile.exists()) {
            return Result.empty();
        } else {
            result.secondFile = mainFile;
        }
    
    
        File reFile = ColorFiles.reFile(workId);
        if (!reFile.exists()) {
            return Result.empty();
        } else {
            result.firstFile = reFile;
        }
        result.frameSize = 512;
        result.overlay = bitmap;
    
        List<ColorEntry> executedTasks = ColorStorage.readExecutedTasks(workId);
        if (executedTasks != null && !executedTasks.isEmpty()) {
            int size = executedTasks.size();
            // One int per task here: only pixel positions are kept, and task colors are not
            // copied.
            int[] pixels = new int[size];
        
            for (int i = 0; i < size; i++) {
                ColorEntry task = executedTasks.get(i);
                pixels[i] = task.pixel;
            }
            result.pixels = pixels;
            // Uses the same count-based formula as the file variant's offset.
            result.padding = Math.max(size / 15, 4);
            result.watermark = createWatermarkConfig();
        
            return new Result<>(result);
        }
    
        return Result.empty();
    }
    
    /**
     * Fixed pixel placement in the 512 frame: x plus width and y plus height both come to 501,
     * which is 11 short of the frame edge.
     */
    private static Watermark createWatermarkConfig() {
        Watermark watermark = new Watermark();
        watermark.resources = App.getContext().getResources();
        watermark.resId = R.drawable.water_mask_2;
        watermark.width = 105;
        watermark.height = 75;
        watermark.x = 396;
        watermark.y = 426;
        return watermark;
    }
}
