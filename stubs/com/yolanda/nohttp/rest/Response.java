// Stand-in for the NoHttp library: a reply, as text and as bytes.
package com.yolanda.nohttp.rest;

public class Response<T> {
    private final T result;
    private final byte[] bytes;

    Response(T result, byte[] bytes) {
        this.result = result;
        this.bytes = bytes;
    }

    public T get() {
        return result;
    }

    public byte[] getByteArray() {
        return bytes;
    }
}
