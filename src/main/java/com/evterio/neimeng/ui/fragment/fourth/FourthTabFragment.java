/*
 * Shows the account header of the "My" tab and routes its three entries. onCreateView binds the
 * views, registers with EventBus and calls showUser, which reads the user id, nickname and avatar
 * URL from the "firsteye" preferences; any UpdateFragmentUIEvent repeats that read, so the header
 * follows a login. Taps never start pages here: they post a StartBrotherEvent carrying the new
 * page. The registration made in onCreateView is undone in onDestroyView, so each view holds one
 * subscription.
 */
package com.evterio.neimeng.ui.fragment.fourth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.utls.CheckUtil;
import com.evterio.neimeng.utls.GlideCircleTransform;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * “我的”页：已登录时显示昵称和头像，否则为登录入口；我的收藏、浏览历史入口
 */
public class FourthTabFragment extends BaseFragment implements View.OnClickListener {
    private SharedPreferencesHelper helper;
    private ImageView mHead;
    private TextView mName;

    public static FourthTabFragment newInstance() {
        return new FourthTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_fourth, container, false);
        // Kept in a field because isLogin and showUser read it again on every refresh.
        helper = SharedPreferencesHelper.getInstance(getActivity(), "firsteye");
        mHead = (ImageView) view.findViewById(R.id.fourth_head);
        mName = (TextView) view.findViewById(R.id.fourth_name);
        view.findViewById(R.id.fourth_user).setOnClickListener(this);
        view.findViewById(R.id.fourth_coll).setOnClickListener(this);
        view.findViewById(R.id.fourth_his).setOnClickListener(this);
        EventBus.getDefault().register(this);
        showUser();
        return view;
    }

    /**
     * Logged in means CheckUtil.checkNotNull accepts the stored user id; the nickname and avatar
     * are not checked.
     */
    private boolean isLogin() {
        return CheckUtil.checkNotNull(helper.getString(Consts.USERID));
    }

    private void showUser() {
        if (isLogin()) {
            mName.setText(helper.getString(Consts.NICKNAME));
            // The placeholder shows until the avatar loads, and GlideCircleTransform crops it
            // round.
            Glide.with(this).load(helper.getString(Consts.HEADIMG)).placeholder(R.drawable.fourth_head)
                    .transform(new GlideCircleTransform(getActivity())).into(mHead);
        } else {
            mName.setText("点击登录");
            mHead.setImageResource(R.drawable.fourth_head);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fourth_user:
                // When the user is already logged in, a tap on the header does nothing.
                if (!isLogin()) {
                    EventBus.getDefault().post(new StartBrotherEvent(LoginFragment.newInstance()));
                }
                break;
            case R.id.fourth_coll:
                EventBus.getDefault().post(new StartBrotherEvent(new CollFragment()));
                break;
            case R.id.fourth_his:
                EventBus.getDefault().post(new StartBrotherEvent(new HisFragment()));
                break;
        }
    }

    /**
     * Reacts to every UpdateFragmentUIEvent whatever its status, and rereads the stored user each
     * time.
     */
    @Subscribe
    public void onUpdate(UpdateFragmentUIEvent event) {
        showUser();
    }

    @Override
    public void onDestroyView() {
        // Paired with the register call in onCreateView; greenrobot EventBus throws if a
        // subscriber registers twice, so a recreated view relies on this having run.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
