/*
 * Saves, loads, lists and deletes a coloring work's state as files named by ColorFiles. Progress
 * is the JSON region map plus the JSON list of executed color entries; a work counts as resumable
 * only when both files exist, and as finished when its info file exists too. saveProgress is the
 * main writer: it renders a thumbnail from the fill view, writes both progress files, rewrites the
 * info record and logs the work in the database and record repository. listWorkIds scans the
 * folder for executed files to build the saved-works list, and the delete methods remove files and
 * evict repository entries.
 */
package com.minovex.business.color.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.minovex.App;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.model.area.operation.ColorEntry;
import com.minovex.color.fill.model.area.ColorRegion;
import com.minovex.common.utils.BitmapSaver;
import com.minovex.common.utils.MediaScanHelper;
import com.minovex.business.color.model.ColorRecord;
import com.minovex.data.colorrepo.ColorImageRepo;
import com.minovex.data.record.ColorRecordRepository;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ColorStorage {

    /**
     * Zero means the runtime limit has not been read yet; getMaxBitmapSize stores it on first use
     * and reuses it afterwards.
     */
    static long cachedMaxMemory = 0;

    /**
     * Returns null both when the file is missing and when reading or parsing throws, so callers
     * cannot tell the two apart; the exception is only printed.
     */
    public static HashMap<Integer, ColorRegion> readAreaMap(String imgId) {
        final File file = ColorFiles.editedAreaFile(imgId);
        if (!file.exists()) {
            return null;
        }
        HashMap<Integer, ColorRegion> result = null;
        try {
            String content = BitmapSaver.readString(new FileInputStream(file), "UTF-8");
            result = (HashMap<Integer, ColorRegion>) GsonUtil.fromJson(content, new TypeToken<Map<Integer, ColorRegion>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void saveAreaMap(String imgId, Map<Integer, ColorRegion> map) {

        final String value = GsonUtil.toJson(map);
        try {
            final File file = ColorFiles.editedAreaFile(imgId);
            // The old file is deleted before writing, so if the write then fails the previous map
            // is gone and only a stack trace is left.
            file.delete();
            BitmapSaver.writeString(value, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<ColorEntry> readExecutedTasks(String imgId) {
        final File file = ColorFiles.executedFile(imgId);
        if (!file.exists()) {
            return null;
        }

        List<ColorEntry> result = null;
        try {
            String content = BitmapSaver.readString(new FileInputStream(file), "UTF-8");
            result = GsonUtil.fromJson(content, new TypeToken<List<ColorEntry>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same delete-then-write order as saveAreaMap, applied to the executed-entries file.
     */
    public static void saveExecutedTasks(String imgId, List<ColorEntry> list) {
        final String value = GsonUtil.toJson(list);
        try {
            final File file = ColorFiles.executedFile(imgId);
            file.delete();
            BitmapSaver.writeString(value, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImgEntity readImgEntity(String imgId) {
        final File file = ColorFiles.imgBeanFile(imgId);
        if (!file.exists()) {
            return null;
        }

        try {
            String content = BitmapSaver.readString(new FileInputStream(file), "UTF-8");
            return GsonUtil.fromJson(content, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveImgEntity(ImgEntity entity) {
        // The file is named by the entity's own id, so the entity must carry an id before it is
        // saved.
        final File file = ColorFiles.imgBeanFile(entity.getId());
        if (file.exists()) {
            file.delete();
        }
        final String value = GsonUtil.toJson(entity);
        try {
            BitmapSaver.writeString(value, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有完成记录（info 文件）
     */
    public static boolean hasInfoFile(String imgId) {
        final File infoFile = ColorFiles.infoFile(imgId);

        return infoFile.exists();
    }

    /**
     * 是否有进度存档
     */
    public static boolean hasSavedProgress(String imgId) {
        // 判断条件 是 只要有areaMapFile 和 executedTasksFile 就认为可以加载成功。
        File areaMapFile = ColorFiles.editedAreaFile(imgId);
        // Both files must exist; saveProgress rewrites the executed file only when the task list
        // is non-empty, so a first save with no executed entries does not yet make progress
        // loadable.
        File executedFile = ColorFiles.executedFile(imgId);
        return areaMapFile.exists() && executedFile.exists();
    }


    /**
     * 删除一个存档
     */
    public static void deleteDataFiles(String imgId) {

        // Each File.delete result is ignored, so missing files are skipped silently; the edited
        // file is resolved with no suffix.
        File thumbFile = ColorFiles.thumbFile(imgId);
        File editedFile = ColorFiles.editedFileWithSuffix(imgId, null);
        File editedAreaFile = ColorFiles.editedAreaFile(imgId);
        File executedFile = ColorFiles.executedFile(imgId);
        File infoFile = ColorFiles.infoFile(imgId);
        File editedInfoFile = ColorFiles.editedInfoFile(imgId);

        thumbFile.delete();
        editedFile.delete();
        editedAreaFile.delete();
        executedFile.delete();
        infoFile.delete();
        editedInfoFile.delete();

        ColorFiles.foregroundFile(imgId).delete();

        // Repository data is removed asynchronously, so it may still be present when this method
        // returns.
        ColorImageRepo.getInstance().deleteImgAsync(imgId);
    }

    /**
     * 删除一个作品，包含 涂色到一半的数据，和 涂好的作品，
     */
    public static void deleteWork(String imgId) {
        // Progress files go first, then the image bean and the result files; the main file is the
        // PDF or PNG picked by the current fill mode.
        deleteDataFiles(imgId);

        File imgBeanFile = ColorFiles.imgBeanFile(imgId);
        File reFile = ColorFiles.reFile(imgId);
        File mainFile = ColorFiles.mainFile(imgId);
        File coloredFile = ColorFiles.coloredFile(imgId);
        imgBeanFile.delete();
        reFile.delete();
        mainFile.delete();
        coloredFile.delete();

        // 移除缓存
        ColorImageRepo.getInstance().getCategoryStore().removeImg(imgId);
    }

    /**
     * 获取最大bitmap尺寸，会先把最大内存值缓存起来。
     *
     * @return 返回 512 或 1024.
     */
    public static int getMaxBitmapSize() {
        // API 22 及以下只用 512
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return 512;
        }

        // Example: a 256 MB heap limit exceeds 128 MB and gives 1024, while exactly 128 MB
        // (134,217,728 bytes) still gives 512.
        if (cachedMaxMemory == 0) {
            cachedMaxMemory = Runtime.getRuntime().maxMemory();
        }

        if (cachedMaxMemory <= 128 * 1024 * 1024) {
            // 最大内存不超过 128M 时用 512
            return 512;
        } else {
            return 1024;
        }
    }

    /**
     * Returns the view's edit state, or 3 when no source picture can be obtained; state 1 saves
     * only a thumbnail, state 2 saves a thumbnail plus all progress and completion data, and other
     * states write nothing.
     */
    public static int saveProgress(String imgId, boolean isStart, FillColorImageView view) {
        final int editState = view.getEditState();
        int maxBitmapSize = getMaxBitmapSize();
        switch (editState) {
            default:
                break;
            case 1:
                // The thumbnail is always square with maxBitmapSize on each side, e.g. 1024 x 1024
                // on a large heap.
                Bitmap thumbnail = Bitmap.createBitmap(maxBitmapSize, maxBitmapSize, Bitmap.Config.ARGB_8888);
                final int originStyle = view.getOriginStyle();
                Bitmap source = null;
                // Origin style 2 reads the stored foreground image and style 1 scales the view's
                // display bitmap; any other style leaves source null and ends the save with 3.
                if (originStyle == 2) {
                    source = BitmapFactory.decodeFile(ColorFiles.foregroundFile(imgId).getAbsolutePath());
                    // Only the width is compared; a mismatched image is stretched to the full
                    // square.
                    if (source != null && source.getWidth() != maxBitmapSize) {
                        source = Bitmap.createScaledBitmap(source, maxBitmapSize, maxBitmapSize, true);
                    }
                } else if (originStyle == 1) {
                    source = MediaScanHelper.scaleBitmap(view.getDisplayBitmap(), thumbnail.getWidth(), thumbnail.getHeight(), true);
                }
                if (source == null) {
                    return 3;
                }
                Canvas canvas = new Canvas(thumbnail);
                // The white fill goes under the source so transparent parts of the picture come
                // out white in the saved thumbnail.
                thumbnail.eraseColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(source, 0, 0, paint);

                File thumbFile = ColorFiles.thumbFile(imgId);
                BitmapSaver.saveBitmap(thumbnail, thumbFile);
                break;
            case 2:
                Bitmap orig = null;
                final int style = view.getOriginStyle();
                if (style == 2) {
                    orig = BitmapFactory.decodeFile(ColorFiles.foregroundFile(imgId).getAbsolutePath());
                    if (orig != null && orig.getWidth() != maxBitmapSize) {
                        orig = Bitmap.createScaledBitmap(orig, maxBitmapSize, maxBitmapSize, true);
                    }
                } else if (style == 1) {
                    orig = MediaScanHelper.scaleBitmap(view.getDisplayBitmap(), maxBitmapSize, maxBitmapSize, true);
                }
                if (orig == null) {
                    return 3;
                }
                // Here the scaled edited bitmap is the canvas, so the original picture is drawn
                // over the colored layer rather than under it.
                Bitmap edited = view.getEditedBitmap();
                edited = MediaScanHelper.scaleBitmap(edited, maxBitmapSize, maxBitmapSize, true);
                Canvas canvas2 = new Canvas(edited);
                Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint2.setFilterBitmap(true);
                paint2.setAntiAlias(true);
                paint2.setDither(true);
                canvas2.drawBitmap(orig, 0, 0, paint2);

                File thumbFile2 = ColorFiles.thumbFile(imgId);
                BitmapSaver.saveBitmap(edited, thumbFile2);

                // 需要保存的 有 areaMap 和 executedTasks

                // areaMap
                Map<Integer, ColorRegion> regionMap = view.getAreaMap();
                String mapValue = GsonUtil.toJson(regionMap);
                try {
                    File editedAreaFile = ColorFiles.editedAreaFile(imgId);
                    editedAreaFile.delete();
                    BitmapSaver.writeString(mapValue, new FileOutputStream(editedAreaFile));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // executedTasks
                if (view.getExecutedTask().size() > 0) {
                    final String value = GsonUtil.toJson(view.getExecutedTask());
                    try {
                        File executedTasksFile = ColorFiles.executedFile(imgId);
                        executedTasksFile.delete();
                        BitmapSaver.writeString(value, new FileOutputStream(executedTasksFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                File infoFile = ColorFiles.infoFile(imgId);
                // The old completion record is removed on every save, so afterwards the info file
                // exists only if the work is complete now.
                if (infoFile.exists()) {
                    infoFile.delete();
                }


                // 是否完成标志 用已完成的block数 跟 总block数对比
                final int[] completeBlocks = view.getFillCompleteBlocks();
                final int blockCount = view.getBlockCount();
                // Example: 120 completed blocks against a block count of 120 marks the work
                // complete; 119 of 120 does not.
                final boolean isComplete = completeBlocks.length == blockCount;

                if (isComplete) {
                    // 记录时间戳和总block数
                    final ColorRecord colorRecord = new ColorRecord();
                    colorRecord.timestamp = System.currentTimeMillis();
                    colorRecord.totalBlockCount = blockCount;
                    colorRecord.workId = imgId;

                    String recordValue = GsonUtil.toJson(colorRecord);

                    try {

                        infoFile.delete();
                        BitmapSaver.writeString(recordValue, new FileOutputStream(infoFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                final MyWorkDao workDao = ColorImageRepo.getInstance().getDatabase().myWorkDao();


                final MyWorkEntity work = new MyWorkEntity();
                // State 2 marks a finished work and 1 one in progress; type is 2 when the save is
                // made with isStart set.
                work.setState(isComplete ? 2 : 1);
                work.setExtra(null);
                work.setUpdateTime(System.currentTimeMillis());
                work.setType(isStart ? 2 : 1);
                work.setId(imgId);
                workDao.insert(work);

                ColorRecordRepository.save(App.getInstance(), imgId, work);

                break;
            case 3:
                break;
        }
        return editState;
    }


    /**
     * sort -1 puts every saved work in one list; 0 lists unfinished works first and finished ones
     * after; 1 puts finished works first. Any other value returns only the unfinished works,
     * because the finished list is built but never appended.
     */
    public static List<Pair<String, Long>> listWorkIds(int sort) {

        File rootDir = ColorFiles.rootDir();
        if (!rootDir.exists() || !rootDir.canRead()) {
            return new LinkedList<>();
        }
        final File[] files = rootDir.listFiles();
        if (files == null) {
            return new LinkedList<>();
        }
        final List<Pair<String, Long>> works = new LinkedList<>();
        final List<Pair<String, Long>> finishedWorks = new LinkedList<>();
        for (File file : files) {
            String name = file.getName();
            // A work is found by its executed file and then confirmed with hasSavedProgress; that
            // file's modification time is the sort key in both lists.
            if (name.endsWith("executed")) {
                // replace removes every occurrence of the suffix, so "abcexecuted" yields "abc".
                String imgId = name.replace("executed", "");
                if (hasSavedProgress(imgId)) {
                    // sort 为 -1 时不单独区分已完成的作品
                    if (sort != -1 && hasInfoFile(imgId)) {
                        finishedWorks.add(new Pair<>(imgId, file.lastModified()));
                    } else {
                        works.add(new Pair<>(imgId, file.lastModified()));

                    }
                }
            }
        }
        // Both lists are ordered newest first by that timestamp.
        Collections.sort(works, (left, right) -> compareLastModifiedDesc(left, right));
        Collections.sort(finishedWorks, (left, right) -> compareExecutedDesc(left, right));

        if (sort == 0) {
            works.addAll(finishedWorks);
        } else if (sort == 1) {
            works.addAll(0, finishedWorks);
        }
        return works;
    }

    /**
     * Descending order: a later timestamp sorts before an earlier one.
     */
    private static int compareLastModifiedDesc(Pair<String, Long> left, Pair<String, Long> right) {
        assert right.second != null;
        return right.second.compareTo(left.second);
    }

    private static int compareExecutedDesc(Pair<String, Long> left, Pair<String, Long> right) {
        assert right.second != null;
        return right.second.compareTo(left.second);
    }
}
