// Stand-in for the NoHttp library: one request (form fields, a JSON body or a multipart file
// upload) and its sending over HttpURLConnection.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class Request<T> {
    final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private String json;
    private String fileKey;
    private File file;
    OnUploadListener uploadListener;
    CacheMode cacheMode = CacheMode.ONLY_REQUEST_NETWORK;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    Object sign;
    volatile boolean canceled;
    private volatile HttpURLConnection connection;
    int responseCode;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** A form field; sent url-encoded, or as a part of the multipart body when a file is added. */
    public void add(String key, String value) {
        // A repeated key replaces the earlier value here, whereas NoHttp's add keeps both values
        // and sends each.
        params.put(key, value);
    }

    /** A file sent as a multipart part named key; listener (may be null) gets its progress. */
    public void add(String key, File file, OnUploadListener listener) {
        // Only one file is kept, so a second call replaces the first file, key and listener,
        // unlike NoHttp, which sends each added file as its own part.
        this.fileKey = key;
        this.file = file;
        this.uploadListener = listener;
    }

    /** The whole body, sent as application/json instead of the form fields. */
    public void setDefineRequestBodyForJson(String json) {
        this.json = json;
    }

    public void setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setSSLSocketFactory(SSLSocketFactory factory) {
        this.sslSocketFactory = factory;
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
    }

    public void setCancelSign(Object sign) {
        this.sign = sign;
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    String bodyText() {
        if (json != null) {
            return json;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends the request and returns the reply body; a status of 400 or more throws. */
    byte[] send(int what) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        if (canceled) {
            throw new IOException("canceled");
        }
        try {
            if (conn instanceof HttpsURLConnection) {
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            // For GET the form fields are not sent at all, neither as a body nor as a query
            // string, unlike NoHttp, which appends them to the URL.
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                if (file != null) {
                    sendMultipart(conn, what);
                } else {
                    byte[] data = bodyText().getBytes("UTF-8");
                    conn.setRequestProperty("Content-Type", json != null
                            ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                    conn.setFixedLengthStreamingMode(data.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                }
            }
            responseCode = conn.getResponseCode();
            byte[] reply = read(responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (responseCode >= 400) {
                throw new IOException("HTTP " + responseCode + " from " + url);
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    private void sendMultipart(HttpURLConnection conn, final int what) throws IOException {
        String boundary = "----StandIn" + System.nanoTime();
        StringBuilder head = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(e.getKey()).append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fileKey)
                .append("\"; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] pre = head.toString().getBytes("UTF-8");
        byte[] post = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        long total = file.length();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(pre.length + total + post.length);
        final OnUploadListener ul = uploadListener;
        if (ul != null) {
            RequestQueue.post(() -> ul.onStart(what));
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = conn.getOutputStream();
            out.write(pre);
            byte[] buf = new byte[8192];
            long sent = 0;
            int last = -1;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                final int progress = total == 0 ? 100 : (int) (sent * 100 / total);
                if (ul != null && progress != last) {
                    last = progress;
                    RequestQueue.post(() -> {
                        if (!canceled) {
                            ul.onProgress(what, progress);
                        }
                    });
                }
            }
            out.write(post);
            out.close();
        } catch (final IOException e) {
            if (ul != null && !canceled) {
                RequestQueue.post(() -> ul.onError(what, e));
            }
            throw e;
        } finally {
            in.close();
        }
        if (ul != null) {
            RequestQueue.post(() -> ul.onFinish(what));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }
}
