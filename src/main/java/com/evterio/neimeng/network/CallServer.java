/*
 * Keeps one lazily created NoHttp request queue for the process and adapts its callbacks to
 * HttpListener. NetworkService adds its requests here. The start and finish callbacks are dropped,
 * and success or failure is forwarded only when a listener was given.
 */
package com.evterio.neimeng.network;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

/**
 * Holds the one request queue that {@link NetworkService} sends through.
 */
public class CallServer {
    private static CallServer callServer;
    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot build two queues.
     */
    public synchronized static CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /**
     * The what value is handed back unchanged so one listener can tell its requests apart. With a
     * null listener the request is still sent, but no one hears the result.
     */
    public <T> void add(int what, Request<T> request, final HttpListener<T> listener) {
        requestQueue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                if (listener != null) {
                    listener.onSucceed(what, response);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                if (listener != null) {
                    listener.onFailed(what, url, tag, exception, responseCode, networkMillis);
                }
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Cancels the queue's requests that were tagged with this sign through NetworkService.
     */
    public void cancelBySign(Object sign) {
        requestQueue.cancelBySign(sign);
    }
}
