package com.evterio.neimeng.event;

/**
 * Media to show: type "video", "video_land" (with position) or "image", and their URLs.
 */
public class UpdateUgcMediaEvent {
    public String urls;
    public String type;
    public int position;

    public UpdateUgcMediaEvent(String urls, String type) {
        this.urls = urls;
        this.type = type;
    }

    public UpdateUgcMediaEvent(String urls, String type, int position) {
        this(urls, type);
        this.position = position;
    }
}
