package com.evterio.neimeng.entity;

/**
 * A collected article: a row of DBHelper's collection table. id is the row id, time the
 * moment the row was stored (ms).
 */
public class Collection {
    public long id;
    public String url;
    public String title;
    public String thumbnail;
    public long time;

    public Collection(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }
}
