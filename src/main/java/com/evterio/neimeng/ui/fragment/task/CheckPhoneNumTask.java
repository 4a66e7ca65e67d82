/*
 * Sends a verification request through Task and keeps the reply's code. On "0" it posts a
 * ReceiverTaskInfoEvent tagged "update" when whereFrom is "UpdatePasswordFragment", and "regist"
 * for any other caller. On "1" it posts "yzmerror" with a fixed error text. whereFrom is also
 * passed through in each event.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.content.Context;
import android.util.Log;

import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneNumTask extends Task {
    private Context mContext;
    private String code = "500";
    private String errorMsg;
    private String whereFrom="";

    public CheckPhoneNumTask(Context context, String Method, String urlstr, JSONObject requestData,String whereFrom) {
        super(context, Method, urlstr, requestData);
        this.mContext = context;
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
        Log.d("result----------------", result);
        try {
            JSONObject jb = new JSONObject(result);
            this.code = jb.getString("code");
            errorMsg = jb.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nullResultHC(int taskid) {

    }

    @Override
    public void successHC(String result, int taskid) {
        // Codes other than "0" and "1", including the default "500", post no event, so the caller
        // hears nothing back.
        if(code.equals("0")){
           if(whereFrom.equals("UpdatePasswordFragment")){
               EventBus.getDefault().post(new ReceiverTaskInfoEvent("update",whereFrom,""));
           }else{
               EventBus.getDefault().post(new ReceiverTaskInfoEvent("regist",whereFrom,""));
           }
        }else if(code.equals("1")){
            // This overwrites the server's message, so every code "1" event carries the same fixed
            // text.
            errorMsg="验证码错误或已过期";
            EventBus.getDefault().post(new ReceiverTaskInfoEvent("yzmerror",whereFrom,errorMsg));
        }
    }
    @Override
    public void noNetShowView() {

    }
}
