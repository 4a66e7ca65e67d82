/*
 * Requests comment data through Task and reads data.page.totalCount. When the reply's code is "0",
 * it passes that count to NewsDetailTabFragment.updateCommentSize.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.util.Log;

import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentSizeTask extends Task {
    private NewsDetailTabFragment mFragment;
    private String code = "500";
    private String errorMsg;
    private int size = 0;

    public GetCommentSizeTask(NewsDetailTabFragment fragment, String Method, String urlstr, JSONObject requestData) {
        super(fragment.getContext(), Method, urlstr, requestData);
        this.mFragment = fragment;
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
            if(code.equals("0")){
                // Each nested object is read as JSON text and parsed again. For example,
                // {"code":"0","data":{"page":{"totalCount":12}}} gives size 12.
                JSONObject jdata = new JSONObject(jb.getString("data"));
                JSONObject page = new JSONObject(jdata.getString("page"));
                // If totalCount is missing, code is already "0" but size stays 0, so successHC
                // reports 0.
                size = page.getInt("totalCount");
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
            mFragment.updateCommentSize(size);
        }
    }
    @Override
    public void noNetShowView() {

    }
}
