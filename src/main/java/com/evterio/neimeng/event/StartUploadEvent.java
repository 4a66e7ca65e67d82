package com.evterio.neimeng.event;

/**
 * An H5 page starts an upload.
 */
public class StartUploadEvent {
    public String param;

    public StartUploadEvent(String param) {
        this.param = param;
    }
}
