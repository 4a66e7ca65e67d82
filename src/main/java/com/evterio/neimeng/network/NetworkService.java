package com.evterio.neimeng.network;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;

import java.io.File;
import java.util.Map;

/**
 * POST requests to the backend through {@link CallServer}; the listener is called on the main
 * thread. isRandomCallback is taken as the callers pass it: every request here has its own
 * callback anyway.
 */
public class NetworkService {

    public void setRequestBodyForJson(int what, String json, String url, CacheMode mode, HttpListener<String> l) {
        setRequestBodyForJson(what, json, url, mode, false, null, l);
    }

    /** sign tags the request for {@link CallServer#cancelBySign(Object)}. */
    @SuppressWarnings("unchecked")
    public void setRequestBodyForJson(int what, String json, String url, CacheMode mode, boolean isRandomCallback,
                                      String sign, HttpListener l) {
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.setDefineRequestBodyForJson(json);
        request.setCacheMode(mode);
        request.setCancelSign(sign);
        CallServer.getRequestInstance().add(what, request, l);
    }

    /** params go as url-encoded form fields. */
    public void getData(int what, Map<String, String> params, String url, CacheMode mode, HttpListener<String> l) {
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        for (Map.Entry<String, String> e : params.entrySet()) {
            request.add(e.getKey(), e.getValue());
        }
        request.setCacheMode(mode);
        CallServer.getRequestInstance().add(what, request, l);
    }

    /** The file goes as the multipart part "file" with the request's form fields; ul may be null. */
    @SuppressWarnings("unchecked")
    public void upload(Request<String> request, File file, boolean isRandomCallback, String sign, HttpListener l,
                       OnUploadListener ul) {
        request.add("file", file, ul);
        request.setCancelSign(sign);
        CallServer.getRequestInstance().add(0, request, l);
    }
}
