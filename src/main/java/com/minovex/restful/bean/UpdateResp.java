/*
 * Gson bean for the update check answer. Its Data is Parcelable, so it can be put into an Intent
 * or Bundle.
 */
package com.minovex.restful.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateResp {
    private boolean success;
    private Data data;

    /** The server answered without an error, with the update entry. */
    public boolean isSuccess() {
        return success && data != null;
    }

    public Data getData() {
        return data;
    }

    /** The newest version: its APK's URL and size, code, name and what it brings. */
    public static class Data implements Parcelable {
        private String url;
        private long versionCode;
        private String versionName;
        private String description;
        private long size;

        /**
         * Reads the fields in exactly the order writeToParcel writes them: url, versionCode,
         * versionName, description, size. Any change must be made to both.
         */
        protected Data(Parcel in) {
            url = in.readString();
            versionCode = in.readLong();
            versionName = in.readString();
            description = in.readString();
            size = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeLong(versionCode);
            dest.writeString(versionName);
            dest.writeString(description);
            dest.writeLong(size);
        }

        @Override
        public int describeContents() {
            // Zero, since no file descriptors are held.
            return 0;
        }

        /**
         * Android's parcel machinery finds this field by name to rebuild Data objects and arrays.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        public String getUrl() {
            return url;
        }

        public long getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDescription() {
            return description;
        }

        public long getSize() {
            // The size as the server sent it, until setSize replaces it.
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
