package com.evterio.neimeng.event;

/**
 * An action from an H5 page ("save", "nosave", "goback", "share", "sendUserInfo") and its parameter.
 */
public class SpecialH5linkEvent {
    public String type;
    public String param;

    public SpecialH5linkEvent(String type, String param) {
        this.type = type;
        this.param = param;
    }
}
