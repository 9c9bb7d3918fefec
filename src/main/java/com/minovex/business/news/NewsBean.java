/*
 * Holds one news item with getters only. NewsFragment shows its title and content and passes its
 * image value as the picture id to open.
 */
package com.minovex.business.news;

/** One item of the news page. */
public class NewsBean {
    private String id;
    private String title;
    private String content;
    private String image;
    private long time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }
}
