/*
 * Bean for an answer that nests the picture one level down, under data and then imgEntity.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.ImgEntity;

public class ImgEntityResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private ImgEntity imgEntity;

        public ImgEntity getImgEntity() {
            return imgEntity;
        }
    }
}
