/*
 * Builds the paths of the per-image files kept under one app storage folder, "ColorByNum-v11".
 * Each name is the image id with a fixed suffix appended and no separator, so id "42" gives
 * "42thumb", "42executed" and so on; only jigsaw files sit in a subfolder. ColorStorage reads,
 * writes, deletes and scans these paths, and its listing of saved works finds ids by stripping
 * "executed" from file names, so these suffixes and that scan must stay in step.
 */
package com.minovex.business.color.storage;

import android.text.TextUtils;

import com.minovex.App;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.utils.StorageUtil;

import java.io.File;

public class ColorFiles {

    public static File jigsawFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        File jigsawDir = new File(root, "jigsaw-v1");
        // The jigsaw subfolder is created on demand; the result of mkdirs is not checked, so a
        // failure shows up only when the returned file is used.
        if(!jigsawDir.exists()) {
            jigsawDir.mkdirs();
        }
        return new File(jigsawDir, imgId);
    }

    /**
     * The format is chosen by the FillConfig mode at call time, so a file saved under one mode is
     * not the one returned after the mode changes.
     */
    public static File mainFile(String imgId) {
        if(FillConfig.isPdfMode()) {
            return pdfFile(imgId);
        } else {
            return pngFile(imgId);
        }
    }
    private static File pngFile(String imgId){
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "png");
    }

    private static File pdfFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "pdf");
    }

    public static File thumbFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "thumb");
    }

    public static File editedAreaFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "edited_area");
    }

    public static File executedFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "executed");
    }

    public static File imgBeanFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "imgbean");
    }

    public static File foregroundFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId+"foreg");
    }

    public static File reFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "re");
    }

    public static File coloredFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "colored");
    }

    /**
     * A null or empty suffix gives the plain "<id>edited" name; id "a1" with suffix "_v" gives
     * "a1edited_v".
     */
    public static File editedFileWithSuffix(String imgId, String suffix) {
        String name = imgId + "edited";
        if(!TextUtils.isEmpty(suffix)) {
            name += suffix;
        }
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, name);
    }

    /**
     * Still called by ColorStorage.deleteDataFiles, which removes this file along with the other
     * progress files.
     */
    @Deprecated
    public static File editedInfoFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "editedinfo");
    }

    public static File baseDir() {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, "");
    }

    /** The colour numbers: each number's colour and regions, and the label places. */
    public static File colorsFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "colors");
    }

    public static File infoFile(String imgId) {
        File root = StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
        return new File(root, imgId + "info");
    }

    /**
     * The same folder every other method here resolves, returned without building a child path.
     */
    public static File rootDir() {
        return  StorageUtil.getStorageDir(App.getInstance(), "ColorByNum-v11");
    }
}
