package com.evterio.neimeng.event;

/**
 * A comment was sent; code says which view refreshes.
 */
public class CommentCommitEvent {
    public int code;

    public CommentCommitEvent(int code) {
        this.code = code;
    }
}
