/*
 * Fetches the logged-in user's profile through Task. On code "0", resolveJSON copies the profile
 * fields into mLogin.helper under Consts keys. successHC then shows a toast, switches to tab 3,
 * pops the login fragment and posts refresh and H5 user-info events. progressEnd dismisses the
 * login fragment's dialog if there is one.
 */
package com.evterio.neimeng.ui.fragment.task;

import android.util.Log;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.base.Task;
import com.evterio.neimeng.event.SpecialH5linkEvent;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoTask extends Task {
    private LoginFragment mLogin;
    private String code = "500";
    private String errorMsg;
    private String id;
    private String userpic = "";

    public GetUserInfoTask(LoginFragment loginFragment, String Method, String urlstr, JSONObject requestData) {
        super(loginFragment.getActivity(), Method, urlstr, requestData);
        this.mLogin = loginFragment;
    }

    @Override
    public void progressShow() {

    }
    @Override
    public void progressEnd(boolean isRemove) {
        // The dialog may never have been created, so the null check keeps progressEnd from
        // failing.
        if (mLogin.dialog != null)
            mLogin.dialog.dismiss();
    }

    @Override
    protected void resolveJSON(String result) {
        Log.d("result----------------", result);
        try {
            JSONObject jb = new JSONObject(result);
            this.code = jb.getString("code");
            if (code.equals("0")) {
                // data holds a nested object. Its JSON text is parsed again to read the fields.
                JSONObject jsonObject = new JSONObject(jb.getString("data"));
                // nickname is read without a has() check. If it is missing, getString throws and
                // no further field is stored, but code is already "0", so successHC still takes
                // the success path.
                mLogin.helper.putString(Consts.NICKNAME, jsonObject.getString("nickname"));
                // Optional fields are written only when present, so an absent key leaves whatever
                // value was stored before.
                if (jsonObject.has("username")) {
                    mLogin.helper.putString(Consts.USERNAME, jsonObject.getString("username"));
                }
                if (jsonObject.has("email")) {
                    mLogin.helper.putString(Consts.EMAIL, jsonObject.getString("email"));
                }
                if (jsonObject.has("mobilePhone")) {
                    mLogin.helper.putString(Consts.PHONE, jsonObject.getString("mobilePhone"));
                }

                if (jsonObject.has("sex")) {
                    // "1" is stored as 男 and "0" as 女. Any other sex value writes nothing.
                    if (jsonObject.getString("sex").equals("1")) {
                        mLogin.helper.putString(Consts.SEX, "男");
                    } else if (jsonObject.getString("sex").equals("0")) {
                        mLogin.helper.putString(Consts.SEX, "女");
                    }
                }
                if (jsonObject.has("birthday")) {
                    mLogin.helper.putString(Consts.BIRTHDAY, jsonObject.getString("birthday"));
                }

                if (jsonObject.has("headImgUrl")) {
                    mLogin.helper.putString(Consts.HEADIMG, jsonObject.getString("headImgUrl"));
                }

                if (jsonObject.has("wechat")) {
                    mLogin.helper.putString(Consts.WECHATINFO, jsonObject.getString("wechat"));
                }
                if (jsonObject.has("weibo")) {
                    mLogin.helper.putString(Consts.WEIBOINFO, jsonObject.getString("weibo"));
                }
                if (jsonObject.has("qq")) {
                    mLogin.helper.putString(Consts.QQINFO, jsonObject.getString("qq"));
                }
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
            // The toast is shown while the fragment is still in place, before pop() removes it,
            // because getActivity() supplies its context.
            UtilsTools.showShortToast(mLogin.getActivity(),"登录成功");
            EventBus.getDefault().post(new TabSelectedEvent(3));
            mLogin.pop();
            // These events are posted after pop(), so their listeners run once the login screen is
            // already being removed.
            EventBus.getDefault().post(new UpdateFragmentUIEvent("UPDATEHOMEANDPOP"));
            EventBus.getDefault().post(new SpecialH5linkEvent("sendUserInfo",""));
        }
    }
    @Override
    public void noNetShowView() {

    }
}
