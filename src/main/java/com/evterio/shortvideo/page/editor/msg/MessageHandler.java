/*
 * Declares a handler that accepts a message of any type and returns an int.
 */
package com.evterio.shortvideo.page.editor.msg;

public interface MessageHandler {
    <T> int onHandleMessage(T msg);
}
