/*
 * Sends a request through Task, using the fragment's activity as context, and records the reply's
 * code and message. successHC checks for code "0".
 */
package com.evterio.neimeng.ui.fragment.task;

import android.util.Log;

import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.base.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneNumTask extends Task {
    private BaseFragment mFragment;
    private String code = "500";
    private String errorMsg;
    private String id;
    private String userpic = "";

    public GetPhoneNumTask(BaseFragment fragment, String Method, String urlstr, JSONObject requestData) {
        super(fragment.getActivity(), Method, urlstr, requestData);
        this.mFragment = fragment;

    }

    @Override
    public void progressShow() {
    }

    @Override
    public void successHC(String result, int taskid) {
        if (this.code.equals("0")) {
        }
    }

    @Override
    protected void resolveJSON(String result) {
        Log.d("result----------------", result);
        try {
            JSONObject jb = new JSONObject(result);
            // code is set before message is read, so a reply lacking message keeps the new code
            // while errorMsg stays null.
            this.code = jb.getString("code");
            errorMsg = jb.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void progressEnd(boolean isRemove) {

    }

    @Override
    public void nullResultHC(int taskid) {

    }

    @Override
    public void noNetShowView() {

    }
}
