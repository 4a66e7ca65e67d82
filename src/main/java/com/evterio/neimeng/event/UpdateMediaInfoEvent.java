package com.evterio.neimeng.event;

/**
 * The play URL of a video on an H5 page.
 */
public class UpdateMediaInfoEvent {
    public String url;

    public UpdateMediaInfoEvent(String url) {
        this.url = url;
    }
}
