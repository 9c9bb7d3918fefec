/*
 * A category model used three ways: Room maps it to the categories table, the server's category
 * bean carries its pictures in imgs, and screens pass it to each other as a Parcelable. Only the
 * six stored fields cross a Parcel; imgs is neither stored nor parcelled.
 */
package com.minovex.data.db.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/** A library category: a row of categories, the server's bean (with its pictures) and a page argument. */
@Entity(tableName = "categories")
public class CategoryEntity implements Parcelable {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String name;
    private String title;
    private boolean hidden;
    private boolean selected;
    private int sort;
    /** The category's pictures as the server lists them; stored in color_imgs. */
    @Ignore
    private List<ImgEntity> imgs;

    public CategoryEntity() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering only one side
     * garbles every field after the change.
     */
    protected CategoryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        // A boolean travels as one byte, and any nonzero value means true.
        hidden = in.readByte() != 0;
        selected = in.readByte() != 0;
        sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(sort);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild categories from a Parcel.
     */
    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel in) {
            return new CategoryEntity(in);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Null for a category read from the database or from a Parcel; CategoryDao.insertAll skips the
     * pictures of such a category.
     */
    public List<ImgEntity> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImgEntity> imgs) {
        this.imgs = imgs;
    }
}
