package com.evterio.neimeng.event;

import android.os.Bundle;

/**
 * The edited channel list (LANMUPARAM, SELECTPOSITION) from the channel manager.
 */
public class ChannelDataEvent {
    public Bundle result;

    public ChannelDataEvent(Bundle result) {
        this.result = result;
    }
}
