/*
 * Sends a request through Task and keeps the reply's code. On "0" it also reads data.id and posts
 * a ReceiverTaskInfoEvent tagged "getUserInfo" that carries the id and the caller's whereFrom. Any
 * other outcome posts an "other" event with a fixed error text. whereFrom is only passed through,
 * so receivers can tell which caller started the request.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.content.Context;
import android.util.Log;

import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoTask extends Task {
    private Context mLogin;
    private String code = "500";
    private String errorMsg;
    private String id;
    private String whereFrom;
    private String userpic = "";

    public AutoTask(Context context, String Method, String urlstr, JSONObject requestData,  String whereFrom) {
        super(context, Method, urlstr, requestData);
        this.mLogin = context;
        this.whereFrom=whereFrom;
    }

    @Override
    public void progressShow() {

    }
    @Override
    public void progressEnd(boolean isRemove) {
    }

    @Override
    protected void resolveJSON(String result) {
        Log.e("result----------------", result);
        try {
            JSONObject jb = new JSONObject(result);
            this.code = jb.getString("code");
            errorMsg = jb.getString("message");
            if (this.code.equals("0")) {
                // data holds a nested object. getString returns its JSON text, which is parsed
                // again to reach id.
                JSONObject jData = new JSONObject(jb.getString("data"));
                id = jData.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nullResultHC(int taskid) {

    }

    @Override
    public void successHC(String result, int taskid) {
        if (this.code.equals("0")) {
            EventBus.getDefault().post(new ReceiverTaskInfoEvent("getUserInfo",whereFrom,id));
        } else {
            errorMsg="账号或密码错误";
            EventBus.getDefault().post(new ReceiverTaskInfoEvent("other",whereFrom,errorMsg));
        }
    }
    @Override
    public void noNetShowView() {

    }
}
