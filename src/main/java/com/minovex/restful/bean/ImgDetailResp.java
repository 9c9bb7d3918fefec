/*
 * Picture detail answer, with the picture in data or a failure in error. Either may be null.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

public class ImgDetailResp {
    private ImgEntity data;
    private ErrorResp error;

    public ImgEntity getData() {
        return data;
    }

    public ErrorResp getError() {
        return error;
    }
}
