/*
 * Mirrors a response where the news list sits under a data object, with getters only.
 */
package com.minovex.business.news;

import java.util.List;

public class NewsResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<NewsBean> list;

        public List<NewsBean> getList() {
            return list;
        }
    }
}
