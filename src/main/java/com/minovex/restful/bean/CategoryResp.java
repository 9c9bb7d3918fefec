/*
 * Gson bean for the categories answer. getData is null when the JSON has no data field.
 */
package com.minovex.restful.bean;

import com.minovex.data.db.entities.CategoryEntity;

import java.util.List;

public class CategoryResp {
    private List<CategoryEntity> data;

    public List<CategoryEntity> getData() {
        return data;
    }
}
