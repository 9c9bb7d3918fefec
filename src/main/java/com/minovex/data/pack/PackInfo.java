/*
 * The pack model read from the server response; the user's work is attached afterwards.
 */
package com.minovex.data.pack;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;

/** A jigsaw pack: its picture, how many pictures unlock it, and the user's work on it. */
public class PackInfo {
    /**
     * getDetail returns this same object.
     */
    public ImgEntity image;
    private int unlockCount;
    /**
     * Transient, and set only through the package-private setWork; null when the user has no work
     * on the picture.
     */
    private transient MyWorkEntity work;

    public ImgEntity getDetail() {
        return image;
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    public MyWorkEntity getWork() {
        return work;
    }

    void setWork(MyWorkEntity work) {
        this.work = work;
    }
}
