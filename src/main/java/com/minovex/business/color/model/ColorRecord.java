/*
 * Gson model of a work's id, total block count and time, under the JSON keys id, totalBlockCount
 * and time.
 */
package com.minovex.business.color.model;

import com.google.gson.annotations.SerializedName;

public class ColorRecord {
    @SerializedName("id")
    public String workId;

    @SerializedName("totalBlockCount")
    public int totalBlockCount;

    @SerializedName("time")
    public long timestamp;
}
