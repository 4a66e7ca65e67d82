package com.evterio.neimeng.event;

/**
 * Live info from an H5 page.
 */
public class UpdateLiveStateEvent {
    public String param;

    public UpdateLiveStateEvent(String param) {
        this.param = param;
    }
}
