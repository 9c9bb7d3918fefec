/*
 * Bean for the pack list answer.
 */
package com.minovex.restful.bean.pack;

import com.minovex.data.pack.PackInfo;

import java.util.List;

public class PackResp {
    private boolean success;
    /**
     * Null when the JSON lacks data, which makes isSuccess false even when success is true.
     */
    private List<PackInfo> data;

    /** The server answered without an error, with the pack list. */
    public boolean isSuccess() {
        return success && data != null;
    }

    public List<PackInfo> getData() {
        return data;
    }
}
