package com.evterio.neimeng.network;

import com.yolanda.nohttp.rest.Response;

/**
 * The outcome of a request sent through {@link NetworkService}, on the main thread.
 */
public interface HttpListener<T> {

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
