package com.evterio.neimeng.event;

/**
 * An H5 page asks for a retry; key "refresh" reloads the list.
 */
public class StartAgainEvent {
    public String key;

    public StartAgainEvent(String key) {
        this.key = key;
    }
}
