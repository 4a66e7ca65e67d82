/*
 * Hosts five bottom-tab screens and routes navigation requests. On first creation it builds the
 * tab fragments and starts either the native home screen or a detail page from its arguments;
 * after a restore it finds the same fragments again by class. From view creation until
 * onDestroyView it listens on EventBus: it starts any fragment carried by a StartBrotherEvent, and
 * turns an UpdateUgcMediaEvent into a Handler message that opens an image viewer or a video screen
 * on the main thread.
 */
package com.evterio.neimeng.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.event.UpdateUgcMediaEvent;
import com.evterio.neimeng.ui.fragment.first.FirstTabFragment;
import com.evterio.neimeng.ui.fragment.fourth.FourthTabFragment;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;
import com.evterio.neimeng.ui.fragment.home.VideoDetailFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.HomeNativeTabFragment;
import com.evterio.neimeng.ui.fragment.second.SecondTabFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.ShortVideoFragment;
import com.evterio.neimeng.ui.fragment.ugcUpload.UgcUploadActivity;
import com.evterio.neimeng.ui.view.BottomBar;
import com.evterio.neimeng.ui.view.BottomBarTab;
import com.evterio.neimeng.utls.CheckUtil;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;
import com.evterio.neimeng.utls.imageShower.ImageShowerUtil;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the tab index to show first.
     */
    private static final String CURRENT = "current";
    /**
     * Indexed by FIRST to FIFTH, which match the bottom bar positions, so a tab position picks its
     * fragment directly.
     */
    private SupportFragment[] mFragments = new SupportFragment[5];
    private BottomBar mBottomBar;
    private int current = 0;

    private static final int REQ_MSG = 10;

    /**
     * Handler message codes, one for each UpdateUgcMediaEvent type.
     */
    private static final int INITIMAGES = 0;
    private static final int INITVIDEO = 1;
    private static final int INITLANDVIDEO = 2;

    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int FIFTH = 4;
    /**
     * Static, so it is shared across instances; every tab switch resets it to false.
     */
    public static boolean hideProgress = false;
    private String detailUrl;
    private String detailTitle;

    /**
     * Opens a detail page on top of the home screen; current stays 0 because no CURRENT argument
     * is set.
     */
    public static MainFragment newInstance(String detail, String title) {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        args.putString("detail", detail);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens on the given tab, which must be 0 to 4 because it indexes mFragments and the bar.
     */
    public static MainFragment newInstance(int current) {
        Bundle args = new Bundle();
        args.putInt(CURRENT, current);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Read outside the restore check, so the bottom bar is set to the same tab on both paths.
        current = getArguments().getInt(CURRENT, 0);
        if (savedInstanceState == null) {
            detailUrl = getArguments().getString("detail");
            detailTitle = getArguments().getString("title");
            if (TextUtils.isEmpty(detailUrl)) {
                start(HomeNativeFragment.newInstance());
            } else {
                jumpToDetailFragment(detailUrl, detailTitle);
            }
            mFragments[FIRST] = HomeNativeTabFragment.newInstance();
            mFragments[SECOND] = FirstTabFragment.newInstance();
            mFragments[THIRD] = SecondTabFragment.newInstance();
            mFragments[FOURTH] = ShortVideoFragment.newInstance();
            mFragments[FIFTH] = FourthTabFragment.newInstance();
            // The tabs are added once, with only current shown; after a restore the else branch
            // finds them by class instead of creating them again.
            loadMultipleRootFragment(R.id.fl_tab_container, current,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH],
                    mFragments[FIFTH]);
        } else {
            mFragments[FIRST] = findChildFragment(HomeNativeTabFragment.class);
            mFragments[SECOND] = findChildFragment(FirstTabFragment.class);
            mFragments[THIRD] = findChildFragment(SecondTabFragment.class);
            mFragments[FOURTH] = findChildFragment(ShortVideoFragment.class);
            mFragments[FIFTH] = findChildFragment(FourthTabFragment.class);
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        // Items are added in the same order as mFragments, so a bar position and its fragment
        // share an index.
        mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.icon_index_selector, "头条"))
                .addItem(new BottomBarTab(_mActivity, R.drawable.icon_special_selector, "专题"))
                .addItem(new BottomBarTab(_mActivity, R.drawable.icon_baoliao_selector, "报料"))
                .addItem(new BottomBarTab(_mActivity, R.drawable.icon_video_selector, "小视频"))
                .addItem(new BottomBarTab(_mActivity, R.drawable.icon_user_selector, "我的"));

        mBottomBar.setCurrentItem(current);

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showHideFragment(mFragments[position], mFragments[prePosition]);
                hideProgress = false;
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Tapping the active tab again broadcasts its position for the tab screens to
                // handle, for example by refreshing.
                EventBus.getDefault().post(new TabSelectedEvent(position));
            }
        });
    }


    /** Opens the page for a detail link: text_detail.html in NewsDetailTabFragment, any other in ADTabFragment. */
    public static void jumpToDetailFragment(String detailUrl, String detailTitle) {
        if (!TextUtils.isEmpty(detailUrl)) {
            try {
                Uri uri = Uri.parse(detailUrl);
                String model = uri.getLastPathSegment();
                if (model.equals("text_detail.html")) {
                    EventBus.getDefault().post(new StartBrotherEvent(
                            NewsDetailTabFragment.newInstance(detailUrl)));
                } else {
                    EventBus.getDefault().post(new StartBrotherEvent(
                            ADTabFragment.newInstance("show", detailUrl, detailTitle, "")));
                }
            } catch (Exception e) {
                // Any failure to parse or route the link still shows it, using the generic page.
                EventBus.getDefault().post(new StartBrotherEvent(
                        ADTabFragment.newInstance("show", detailUrl, detailTitle, "")));
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        Log.e("MainFragment", "onFragmentResult");
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void startBrother(StartBrotherEvent event) {
        // Any fragment posted by another screen or by the JavaScript bridge is started on top of
        // this one.
        start(event.targetFragment);
    }

    @Subscribe
    public void updateMediaInfo(UpdateUgcMediaEvent event) {
        // The event is turned into a Handler message because EventBus delivers it on the poster's
        // thread, which for the JavaScript bridge is not the UI thread, while start() and the
        // image viewer need the main thread.
        Message msg = new Message();
        // An unknown type leaves what at 0, so it reaches the INITIMAGES branch with no payload;
        // anything thrown there is caught.
        if (event.type.equals("video")) {
            msg.what = INITVIDEO;
            msg.obj = event.urls;
        } else if (event.type.equals("video_land")) {
            msg.what = INITLANDVIDEO;
            msg.obj = event.urls;
            // arg1 carries the item index, and only landscape video uses it.
            msg.arg1 = event.position;
        } else if (event.type.equals("image")) {
            msg.what = INITIMAGES;
            msg.obj = event.urls;
        }

        myHandler.sendMessage(msg);
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where the cases
     * below run.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            {
                switch (msg.what) {
                    case INITIMAGES:
                        try {
                            // Expects a JSON object such as {"pics":["a.jpg","b.jpg"],"index":1}.
                            // Because getString returns an array as text, pics may be a real array
                            // or a string holding one; index is passed to the viewer as the
                            // position.
                            JSONObject jb = new JSONObject((String) msg.obj);
                            JSONArray ja = new JSONArray(jb.getString("pics"));

                            ArrayList<String> mPics = new ArrayList<String>();

                            for (int i = 0; i < ja.length(); i++) {
                                String url = ja.getString(i);
                                Log.d("updateMediaInfo", "url :" + url);
                                mPics.add(url);
                            }
                            int position = jb.getInt("index");

                            ImageShowerUtil imageshower = new ImageShowerUtil(getActivity());
                            imageshower.show(mPics, position);
                        } catch (Exception e) {

                        }
                        break;

                    case INITVIDEO:
                        // Portrait video always passes 0 as the index; landscape passes the index
                        // taken from the event.
                        start(VideoDetailFragment.newInstance((String) msg.obj,
                                VideoDetailFragment.PORTRAIT, 0));
                        break;

                    case INITLANDVIDEO:
                        start(VideoDetailFragment.newInstance((String) msg.obj,
                                VideoDetailFragment.LANDSCAPE, msg.arg1));
                        break;

                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The view with id search opens the upload screen. When offline it only shows a toast;
            // with a stored user id it starts UgcUploadActivity and records the UGC analytics
            // event; with no user id it opens the login screen through the same StartBrotherEvent
            // route as the other screens.
            case R.id.search:
                if (!UtilsTools.isNetworkAvailable(getActivity())) {
                    UtilsTools.showShortToast(getActivity(), "网络不给力，请检查网络");
                    break;
                }
                SharedPreferencesHelper firstEyeSP = SharedPreferencesHelper.getInstance(_mActivity,
                        "firsteye");
                String userId = firstEyeSP.getString(Consts.USERID);
                if (CheckUtil.checkNotNull(userId)) {
                    Intent uploadIntent = new Intent( getActivity(), UgcUploadActivity.class);
                    startActivity(uploadIntent);
                    UMengMobclickAgent.onDefineEvent(getContext(), UMengMobclickAgent.UGC);
                } else {
                    //跳转登陆界面
                    EventBus.getDefault().post(new StartBrotherEvent(
                            LoginFragment.newInstance()));
                }
                break;
        }
    }
}
