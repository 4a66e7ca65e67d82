package com.evterio.neimeng.ui.fragment.task;

import android.util.Log;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.MainActivity;
import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.utls.UtilsTools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the H5 bundle version stamp and drops the local bundle when the stamp changes.
 */
public class HtmlTask extends Task {
    private MainActivity mActivity;
    private int status = 500;
    private String data;
    private String errorMsg;
    private String id;
    private String userpic = "";

    public HtmlTask(MainActivity activity, String Method, String urlstr, JSONObject requestData) {
        super(activity, Method, urlstr, requestData);
        this.mActivity = activity;

    }

    @Override
    public void progressShow() {
    }

    @Override
    public void successHC(String result, int taskid) {
        // The new stamp is stored only after resolveJSON has compared it with the old one. Storing
        // it earlier would hide the change. A reply without a stamp keeps the stored one.
        if (data != null) {
            mActivity.helper.putString(Consts.ISLOADINGNEWDATE,data);
        }
    }

    @Override
    protected void resolveJSON(String result) {
        Log.d("result----------------", result);
        try {
            JSONObject json = new JSONObject(result);
            // This reply uses an integer "status" rather than a string "code". Any value other
            // than 0 leaves data unset.
            this.status = json.getInt("status");
            if (status == 0) {
                data = json.getString("data");
                // a new version stamp invalidates the locally unpacked H5 bundle
                if(!data.equals(mActivity.helper.getString(Consts.ISLOADINGNEWDATE))){
                    // Both the unpacked folder and the zip are removed, so neither copy of the old
                    // bundle is reused.
                    UtilsTools.DeleteFile(new File(Consts.ROOT_DIR+"WebRoot"));
                    UtilsTools.DeleteFile(new File(Consts.ROOT_DIR+"h5.zip"));
                }
            }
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
