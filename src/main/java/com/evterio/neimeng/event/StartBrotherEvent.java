package com.evterio.neimeng.event;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Starts targetFragment on top of the main fragment.
 */
public class StartBrotherEvent {
    public SupportFragment targetFragment;

    public StartBrotherEvent(SupportFragment targetFragment) {
        this.targetFragment = targetFragment;
    }
}
