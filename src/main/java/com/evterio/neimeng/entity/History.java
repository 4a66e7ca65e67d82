package com.evterio.neimeng.entity;

/**
 * An opened article: a row of DBHelper's history table. id is the row id, time the
 * moment the row was stored (ms).
 */
public class History {
    public long id;
    public String url;
    public String title;
    public String thumbnail;
    public long time;

    public History(String url, String title, String thumbnail) {
        this.url = url;
        this.title = title;
        this.thumbnail = thumbnail;
    }
}
