/*
 * Verifies a phone number by SMS code. The "get code" button sends the phone to SENDCODEURL
 * through GetPhoneNumTask. Submit sends the phone and code to CHECKCODEURL through
 * CheckPhoneNumTask. Each task runs on its own thread with JSON built by LoginFragment.param. The
 * check's answer returns as a ReceiverTaskInfoEvent tagged with the runtime class's simple name,
 * which the subscriber matches, so a subclass instance only hears its own answers.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.event.ReceiverTaskInfoEvent;
import com.evterio.neimeng.ui.fragment.task.CheckPhoneNumTask;
import com.evterio.neimeng.ui.fragment.task.GetPhoneNumTask;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 注册页：手机号取验证码（GetPhoneNumTask），提交验证码（CheckPhoneNumTask，whereFrom 为类名）
 */
public class RegistFragment extends BaseFragment implements View.OnClickListener {
    private EditText mPhone;
    private EditText mCode;

    public static RegistFragment newInstance() {
        return new RegistFragment();
    }

    /**
     * Overridable page title; onCreateView calls it, so a subclass's title replaces this one.
     */
    protected String title() {
        return "注册";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist, container, false);
        ((TextView) view.findViewById(R.id.fourth_title)).setText(title());
        mPhone = (EditText) view.findViewById(R.id.regist_phone);
        mCode = (EditText) view.findViewById(R.id.regist_code);
        view.findViewById(R.id.fourth_back).setOnClickListener(this);
        view.findViewById(R.id.regist_getcode).setOnClickListener(this);
        view.findViewById(R.id.regist_submit).setOnClickListener(this);
        // Registered before any task can answer, since tasks only start from clicks.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Read on every click, including back, where it goes unused.
        String phone = mPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.fourth_back:
                pop();
                break;
            case R.id.regist_getcode:
                new Thread(new GetPhoneNumTask(this, Consts.POST, Consts.SENDCODEURL,
                        LoginFragment.param("phone", phone))).start();
                break;
            case R.id.regist_submit:
                new Thread(new CheckPhoneNumTask(getActivity(), Consts.POST, Consts.CHECKCODEURL,
                        LoginFragment.param("phone", phone, "code", mCode.getText().toString().trim()),
                        getClass().getSimpleName())).start();
                break;
        }
    }

    @Subscribe
    public void onTaskInfo(ReceiverTaskInfoEvent event) {
        // Any type other than "yzmerror" counts as success, so an unexpected type also shows the
        // success toast.
        if (getClass().getSimpleName().equals(event.whereFrom)) {
            // "regist" / "update": the code was right; "yzmerror" carries the task's message
            UtilsTools.showShortToast(getActivity(), event.type.equals("yzmerror") ? event.info : "验证成功");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters what onCreateView registered, so a popped page stops receiving answers.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
