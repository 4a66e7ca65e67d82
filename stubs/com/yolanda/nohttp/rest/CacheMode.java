// Stand-in for the NoHttp library: the cache modes the app names.
package com.yolanda.nohttp.rest;

public enum CacheMode {
    /** Network only. */
    ONLY_REQUEST_NETWORK,
    /** Network; when it fails, the last successful reply to the same URL and body. */
    REQUEST_NETWORK_FAILED_READ_CACHE,
    /** Network, no cache. */
    NONE_CACHE_REQUEST_NETWORK
}
