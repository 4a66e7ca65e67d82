/*
 * Logs a user in and stores the result. The submit button checks both fields, shows a SpotsDialog
 * and runs AutoTask on a new thread with the account and password as JSON. The answer comes back
 * as a ReceiverTaskInfoEvent tagged with FROM. A "getUserInfo" answer stores the user id and
 * starts GetUserInfoTask for the profile, while "other" closes the dialog and shows the message.
 * The register and forgot-password buttons open their pages on top of this one.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;
import com.evterio.neimeng.ui.fragment.task.AutoTask;
import com.evterio.neimeng.ui.fragment.task.GetUserInfoTask;
import com.evterio.neimeng.ui.view.dialog.SpotsDialog;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：账号密码登录（AutoTask），成功后取用户信息（GetUserInfoTask）；注册、找回密码入口
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to AutoTask and checked in onTaskInfo, so task events meant for other pages are
     * ignored.
     */
    private static final String FROM = "LoginFragment";
    /**
     * Public, like helper, and GetUserInfoTask is handed this fragment; the getUserInfo branch
     * below does not dismiss the dialog.
     */
    public SpotsDialog dialog;
    public SharedPreferencesHelper helper;
    private EditText mAccount;
    private EditText mPassword;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        helper = SharedPreferencesHelper.getInstance(getActivity(), "firsteye");
        ((TextView) view.findViewById(R.id.fourth_title)).setText("登录");
        mAccount = (EditText) view.findViewById(R.id.login_account);
        mPassword = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.fourth_back).setOnClickListener(this);
        view.findViewById(R.id.login_submit).setOnClickListener(this);
        view.findViewById(R.id.login_regist).setOnClickListener(this);
        view.findViewById(R.id.login_forget).setOnClickListener(this);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fourth_back:
                pop();
                break;
            case R.id.login_regist:
                start(RegistFragment.newInstance());
                break;
            case R.id.login_forget:
                start(UpdatePasswordFragment.newInstance());
                break;
            case R.id.login_submit:
                // The account is trimmed but the password is taken as typed, so spaces in it
                // count.
                String account = mAccount.getText().toString().trim();
                String password = mPassword.getText().toString();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    UtilsTools.showShortToast(getActivity(), "请输入账号和密码");
                    break;
                }
                // Created on the first submit and reused on later ones.
                if (dialog == null) {
                    dialog = new SpotsDialog(_mActivity, R.style.transportDialog);
                }
                dialog.show();
                new Thread(new AutoTask(getActivity(), Consts.POST, Consts.LOGINURL,
                        param("username", account, "password", password), FROM)).start();
                break;
        }
    }

    @Subscribe
    public void onTaskInfo(ReceiverTaskInfoEvent event) {
        if (!FROM.equals(event.whereFrom)) {
            return;
        }
        // Here info holds the user id; it is saved before the profile request starts.
        if (event.type.equals("getUserInfo")) {
            helper.putString(Consts.USERID, event.info);
            new Thread(new GetUserInfoTask(this, Consts.POST, Consts.USERINFOURL,
                    param("userId", event.info))).start();
        } else if (event.type.equals("other")) {
            if (dialog != null) {
                dialog.dismiss();
            }
            UtilsTools.showShortToast(getActivity(), event.info);
        }
    }

    /** A JSON object of the given key, value pairs. */
    static JSONObject param(String... keyValues) {
        JSONObject jb = new JSONObject();
        try {
            // Arguments must alternate key and value, and i steps by two: param("a", "1", "b",
            // "2") yields {"a":"1","b":"2"}. An odd count reads past the end of the array.
            for (int i = 0; i < keyValues.length; i += 2) {
                jb.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSONException, the pairs already added are still returned.
            e.printStackTrace();
        }
        return jb;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
