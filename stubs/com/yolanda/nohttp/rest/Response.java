// Stand-in for the NoHttp library: a reply, as text and as bytes, and whether it came from the cache.
package com.yolanda.nohttp.rest;

public class Response<T> {
    private final T result;
    private final byte[] bytes;
    private final boolean fromCache;

    Response(T result, byte[] bytes, boolean fromCache) {
        this.result = result;
        this.bytes = bytes;
        this.fromCache = fromCache;
    }

    public T get() {
        return result;
    }

    public byte[] getByteArray() {
        return bytes;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
