package com.evterio.neimeng.event;

/**
 * A tab was selected again, or a view is asked to refresh (position is then a refresh code).
 */
public class TabSelectedEvent {
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
