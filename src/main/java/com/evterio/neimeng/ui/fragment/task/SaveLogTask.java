/*
 * Sends one request through the base Task using the method, URL and JSON parameters given to the
 * constructor. resolveJSON only writes the reply to the debug log under "SaveLogTask". Every other
 * callback is empty, so no progress, no-network view or result handling follows.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.content.Context;
import android.util.Log;

import com.evterio.neimeng.base.Task;

import org.json.JSONObject;

/**
 * Posts one user log entry (e.g. the login log); the reply is only logged.
 */
public class SaveLogTask extends Task {

    public SaveLogTask(Context context, String Method, String url, JSONObject param) {
        super(context, Method, url, param);
    }

    @Override
    protected void resolveJSON(String result) {
        // The reply is logged as raw text and is not parsed.
        Log.d("SaveLogTask", "result " + result);
    }

    @Override
    public void successHC(String text, int callBackID) {
    }

    @Override
    public void noNetShowView() {
    }

    @Override
    public void nullResultHC(int callBackID) {
    }

    @Override
    public void progressEnd(boolean isSuccess) {
    }

    @Override
    public void progressShow() {
    }
}
