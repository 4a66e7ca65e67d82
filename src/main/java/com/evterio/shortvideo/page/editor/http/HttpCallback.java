/*
 * Receives a typed result through onSuccess or the error through onFailure.
 */
package com.evterio.shortvideo.page.editor.http;

public interface HttpCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable t);
}
