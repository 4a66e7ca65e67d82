package com.evterio.neimeng.event;

/**
 * Page data from the home H5 page.
 */
public class StartHomeEvent {
    public String data;

    public StartHomeEvent(String data) {
        this.data = data;
    }
}
