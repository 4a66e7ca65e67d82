package com.evterio.neimeng.event;

/**
 * The outcome of a login or phone-code task: type (e.g. "getUserInfo", "regist", "yzmerror"),
 * the screen that asked, and the user id or message.
 */
public class ReceiverTaskInfoEvent {
    public String type;
    public String whereFrom;
    public String info;

    public ReceiverTaskInfoEvent(String type, String whereFrom, String info) {
        this.type = type;
        this.whereFrom = whereFrom;
        this.info = info;
    }
}
