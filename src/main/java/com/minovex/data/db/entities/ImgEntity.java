/*
 * A picture model shared by the server bean, the color_imgs row and the bean file on disk. Fields
 * are private with getters and setters, which Room uses to read and fill rows. state is the one
 * field the user changes: CategoryDao keeps it across server reloads, and ImgDao.updateState sets
 * it. The sized URL getters build request URLs on each call and store nothing.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A picture of the library: the server's JSON bean (Gson), the row of color_imgs and the
 * {@code <id>imgbean} file. URLs of a size ask the content server for that size.
 */
@Entity(tableName = "color_imgs")
public class ImgEntity {
    @PrimaryKey
    @NonNull
    private String id = "";
    /** The category whose gallery lists the picture. */
    private String category;
    /**
     * The position within its category, counted from 0; getByCategory orders by it.
     */
    private int sort;
    /** "normal", or "colored" for a picture that comes with its colours. */
    private String type;
    /** 10: locked until a rewarded ad unlocks it. */
    @ColumnInfo(name = "access")
    private int access;
    /** The user's colour state: 1 in progress, 2 complete, 3 reset. */
    private int state;
    private int sizeType;
    /**
     * Room stores it as an integer column, 1 or 0.
     */
    private boolean free;
    /** The day ("yyyy-MM-dd") of a daily picture, else null. */
    private String day;
    private String thumbnail;
    private String altUrl;
    private String cover;
    private String coloredUrls;
    /** The line art. */
    private String image;
    /** The region map: each pixel's value names its region. */
    private String region;
    /** The colour numbers: a JSON list of each number's colour and regions. */
    private String colors;

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getColoredUrls() {
        return coloredUrls;
    }

    public void setColoredUrls(String coloredUrls) {
        this.coloredUrls = coloredUrls;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getColors() {
        return colors;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    /**
     * The thumbnail at a requested size, or null when the picture has no thumbnail.
     */
    public String getThumbUrl(int size) {
        return withSize(thumbnail, size);
    }

    /**
     * The same for altUrl.
     */
    public String getAltThumbUrl(int size) {
        return withSize(altUrl, size);
    }

    /**
     * The same for cover.
     */
    public String getCoverThumbUrl(int size) {
        return withSize(cover, size);
    }

    /**
     * The line art at a requested size, or null when there is none.
     */
    public String getImageUrl(int size) {
        return withSize(image, size);
    }

    /**
     * Shared by the four sized getters; the stored field stays unchanged.
     */
    private static String withSize(String url, int size) {
        if (url == null) return null;
        // A URL that already has a query gets & instead of a second ?: "a.png" at 256 becomes
        // "a.png?size=256", and "a.png?v=2" becomes "a.png?v=2&size=256".
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "size=" + size;
    }
}
