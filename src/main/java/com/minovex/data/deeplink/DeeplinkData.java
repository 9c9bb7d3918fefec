package com.minovex.data.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable pair of link id and type whose equality is null-safe on both fields; the getters
 * reveal the id only for the matching link type.
 */
public class DeeplinkData implements Parcelable {

    private final String linkId;
    public final String type;

    public DeeplinkData(String linkId, String type) {
        this.linkId = linkId;
        this.type = type;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, linkId then type, and changing
     * one order without the other swaps the fields.
     */
    protected DeeplinkData(Parcel in) {
        linkId = in.readString();
        type = in.readString();
    }

    @Override
    public int hashCode() {
        // Sums both field hashes, with null counting as 0, so objects equal under equals always
        // share a hash.
        int hash = linkId == null ? 0 : linkId.hashCode();
        return hash + (type != null ? type.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        else if (obj instanceof DeeplinkData) {
            DeeplinkData other = (DeeplinkData) obj;
            String id = other.linkId;
            String type = other.type;
            return equalsNullSafe(id, linkId) && equalsNullSafe(type, this.type);
        }
        return false;
    }

    private static boolean equalsNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }
        else {
            return a.equals(b);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(linkId);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeeplinkData> CREATOR = new Creator<DeeplinkData>() {
        @Override
        public DeeplinkData createFromParcel(Parcel in) {
            return new DeeplinkData(in);
        }

        @Override
        public DeeplinkData[] newArray(int size) {
            return new DeeplinkData[size];
        }
    };

    /**
     * Returns "" rather than null when the type is not "bonus", so callers test for emptiness; the
     * id itself may still be null when the type matches.
     */
    public String getBonusId() {
        if ("bonus".equals(type)) {
            return linkId;
        }
        else {
            return "";
        }
    }

    /**
     * Like getBonusId, but for type "coloring".
     */
    public String getColoringId() {
        if ("coloring".equals(type)) {
            return linkId;
        }
        else {
            return "";
        }
    }
}
