/*
 * Checks that a JSON post through NetworkService returns the stored reply after a network failure
 * only in REQUEST_NETWORK_FAILED_READ_CACHE mode. start runs a local HttpServer that records the
 * request's Content-Type and answers "got " plus the request body. send posts JSON through
 * setRequestBodyForJson with a Result listener, then polls until a reply or failure arrives or 5 s
 * pass. The test stops the server after the first call, so later calls can only succeed by reading
 * the cache.
 */
package com.evterio.neimeng.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
    /**
     * The posted body, so a reply from the server reads "got {\"a\":1}".
     */
    private static final String JSON = "{\"a\":1}";
    private HttpServer server;
    /**
     * Written by the server's handler thread and read by the test after a reply has arrived.
     */
    private String contentType;

    /** Replies "got " + the request body. */
    private String start() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default, so
        // tests never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            int b;
            // Copies the body one byte at a time until read returns -1, so the whole body is in
            // hand before the reply is built.
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            byte[] reply = ("got " + body.toString("UTF-8")).getBytes("UTF-8");
            // Sends a fixed content length equal to the reply's byte count, so the client knows
            // where the body ends.
            ex.sendResponseHeaders(200, reply.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // The "/" context matches every path by prefix, so "/api" is served by the handler above.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stop() {
        // A delay of 0 closes the listener at once and frees the port for the next test.
        server.stop(0);
    }

    /**
     * Keeps whichever callback fires; both fields stay null if neither fires before await gives
     * up.
     */
    private static class Result implements HttpListener<String> {
        String reply;
        Exception failure;

        @Override
        public void onSucceed(int what, Response<String> response) {
            reply = response.get();
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            failure = exception;
        }

        /**
         * Polls every 10 ms, draining the Robolectric main looper each time so callbacks queued
         * there can run, and returns after millis even when neither field was set.
         */
        void await(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (reply == null && failure == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }

    private Result send(String url, CacheMode mode) throws InterruptedException {
        Result r = new Result();
        // Uses what = 0; the listener does not check it.
        new NetworkService().setRequestBodyForJson(0, JSON, url, mode, r);
        r.await(5000);
        return r;
    }

    @Test
    public void failedNetworkGivesStoredReplyOnlyInCacheMode() throws Exception {
        String url = start();
        // With the server up, this call succeeds and leaves a stored reply that the later
        // cache-mode call reads.
        Result first = send(url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        assertEquals("got " + JSON, first.reply);
        // startsWith allows a charset suffix after the JSON media type.
        assertTrue(contentType.startsWith("application/json"));
        // From here on, connections to the port fail.
        server.stop(0);

        // The server is down, so this matching reply can only come from the copy stored by the
        // first call.
        assertEquals("got " + JSON, send(url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).reply);
        // ONLY_REQUEST_NETWORK skips the cache, so the failed connection reaches onFailed and
        // reply stays null.
        Result networkOnly = send(url, CacheMode.ONLY_REQUEST_NETWORK);
        assertNull(networkOnly.reply);
        assertNotNull(networkOnly.failure);
    }
}
