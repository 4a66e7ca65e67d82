/*
 * Sends a comment request through the base Task and parses the reply's code and message. When the
 * code is "0", successHC posts a TabSelectedEvent carrying CommentDetailTabFragment.REFRESHVIEW
 * and shows a success toast. When the code is "2", it shows the server's message instead.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.ui.fragment.first.CommentDetailTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentTask extends Task {
    private Context mContext;
    /**
     * Stays "500" until a reply is parsed, and "500" matches neither branch in successHC, so no
     * toast is shown.
     */
    private String code = "500";
    private String errorMsg;
    private String id;
    private String userpic = "";

    public AddCommentTask(Context context, String Method, String urlstr, JSONObject requestData) {
        super(context, Method, urlstr, requestData);
        this.mContext = context;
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
            // code is assigned before message is read, so a reply without message still updates
            // code while errorMsg stays null.
            errorMsg = jb.getString("message");
            if(code.equals("0")){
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
        if(code.equals("0")){
            EventBus.getDefault().post(new TabSelectedEvent(CommentDetailTabFragment.REFRESHVIEW));
            Toast.makeText(mContext,"评论成功", Toast.LENGTH_SHORT).show();
        }else if(code.equals("2")){
            Toast.makeText(mContext,errorMsg,Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void noNetShowView() {

    }
}
