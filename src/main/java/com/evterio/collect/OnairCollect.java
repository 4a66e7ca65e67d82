/*
 * Sends one usage record to the backend's collect URL as a JSON request body and only logs the
 * outcome. Nothing is returned or stored, and the call does not wait for the reply.
 */
package com.evterio.collect;

import android.util.Log;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

/**
 * The visit collector: posts what UtilsTools.collToServer gathered to the collect URL.
 */
public class OnairCollect {
    public static void getBaseMessage(String json) {
        // The what value is 0 because this listener serves only this one request;
        // ONLY_REQUEST_NETWORK asks NoHttp to post over the network without reading a cached
        // reply.
        new NetworkService().setRequestBodyForJson(0, json, Consts.COLLECTURL, CacheMode.ONLY_REQUEST_NETWORK,
                new HttpListener<String>() {
                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        Log.d("OnairCollect", "collected " + response.get());
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                        Log.e("OnairCollect", "collect failed: " + exception);
                    }
                });
    }
}
