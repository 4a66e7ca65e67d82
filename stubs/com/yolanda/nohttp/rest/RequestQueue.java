// Stand-in for the NoHttp library: runs each request on its own background thread and delivers
// the callbacks on the main thread; keeps the replies that REQUEST_NETWORK_FAILED_READ_CACHE reads.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.OnUploadListener;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestQueue {
    /** Last successful reply per URL and body, for this process's lifetime. */
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<String, byte[]>();
    private final List<Request<?>> running = new CopyOnWriteArrayList<Request<?>>();
    private volatile boolean stopped;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (stopped) {
            return;
        }
        running.add(request);
        Thread thread = new Thread(() -> {
            try {
                execute(what, request, listener);
            } finally {
                running.remove(request);
            }
        }, "NoHttp");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the queue: a request added later is not started; running ones finish. */
    public void stop() {
        stopped = true;
    }

    /** Cancels every running request with this sign; they deliver no success or failure. */
    public void cancelBySign(Object sign) {
        for (Request<?> r : running) {
            if (sign != null && sign.equals(r.sign)) {
                r.cancel();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        post(() -> {
            if (!request.canceled) {
                listener.onStart(what);
            }
        });
        long start = System.currentTimeMillis();
        boolean cached = request.cacheMode == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        String key = request.url + "\n" + request.bodyText();
        byte[] reply;
        Exception error = null;
        try {
            reply = request.send(what);
            if (cached) {
                CACHE.put(key, reply);
            }
        } catch (Exception e) {
            error = e;
            reply = cached ? CACHE.get(key) : null;
        }
        if (request.canceled) {
            final OnUploadListener ul = request.uploadListener;
            if (ul != null) {
                post(() -> ul.onCancel(what));
            }
            return;
        }
        final byte[] bytes = reply;
        final Exception exception = error;
        final long millis = System.currentTimeMillis() - start;
        post(() -> {
            if (request.canceled) {
                return;
            }
            if (bytes != null) {
                listener.onSucceed(what, new Response<T>((T) new String(bytes, Charset.forName("UTF-8")), bytes, exception != null));
            } else {
                listener.onFailed(what, request.url, null, exception, request.responseCode, millis);
            }
            listener.onFinish(what);
        });
    }
}
