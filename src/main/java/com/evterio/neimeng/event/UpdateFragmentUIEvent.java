package com.evterio.neimeng.event;

/**
 * Asks screens to update; status names what changed (e.g. "true"/"false" for collected,
 * "UPDATEHOME", "UPDATEHOMEANDPOP").
 */
public class UpdateFragmentUIEvent {
    public String status;

    public UpdateFragmentUIEvent(String status) {
        this.status = status;
    }
}
