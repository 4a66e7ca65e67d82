/*
 * Hosts the home screen's tab strip and ViewPager, whose tabs and page settings come from the
 * server, plus a helper WebView. Creating the view reads the user's id, nickname and head URL into
 * static fields, then starts a chain of requests: a config request stores page config strings and
 * display flags, and then a tab-list request fills mLanmuList and builds a new pager adapter.
 * While the view exists, EventBus events can refresh the user and tabs, jump to a given tab, or
 * deliver an edited tab list. An edited list is rebuilt locally and its non-default tabs are
 * posted back to the server. The WebView loads Consts.EMPTYVIEW, and user info is pushed into it
 * through a JavaScript loginUser call only for pages of that same origin.
 */
package com.evterio.neimeng.ui.fragment.nativeHome;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evterio.collect.OnairCollect;
import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.entity.ChannelItem;
import com.evterio.neimeng.event.ChannelDataEvent;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.adapter.HomeNativePageAdapter;
import com.evterio.neimeng.ui.fragment.home.SearchTabFragment;
import com.evterio.neimeng.ui.view.PagerSlidingTabStrip;
import com.evterio.neimeng.utls.AnalyzeResultTools;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps on the retry layout and the "more" button, and is registered on EventBus only
 * between onCreateView and onDestroyView.
 */
public class HomeNativeTabFragment extends SupportFragment implements View.OnClickListener {

    private String TAG = "HomeNativeTabFragment";

    private RelativeLayout mNoDataLayout;
    private PagerSlidingTabStrip mTab;
    private ViewPager mViewPager;
    private HomeNativePageAdapter mAdapter;

    private ImageView mMore;

    private int REQUESTCODE = 1;

    /**
     * JSON array text of the current tab list, handed to ChannelManagerFragment;
     * receiveChildMessage replaces it with the edited list coming back.
     */
    private String lanmuParam = "";

    /**
     * Index of the last selected page, restored after the pager is rebuilt; a child bundle
     * carrying -1 leaves it unchanged.
     */
    private int modifyPosition = 0;

    /**
     * Tabs in pager order; updateLanmuList compares old and new entries by index, so the order
     * matters.
     */
    private ArrayList<ChannelItem> mLanmuList = new ArrayList<>();

    /**
     * Bundle keys read by receiveChildMessage.
     */
    public static String LANMUPARAM = "lanmuparam";
    public static String SELECTPOSITION = "lanmuposition";

    /**
     * Static, so a failed or partly parsed config reply keeps the earlier values; they are passed
     * to each new adapter.
     */
    private static String newsConfig = "";
    private static String lunboConfig = "";
    private static String noticeConfig = "";
    private static String behaviorConfig = "";
    private static String specialConfig = "";

    /**
     * Refreshed in onCreateView and on UPDATEHOME events, sent with tab requests, and passed to
     * the web page.
     */
    public static String loginId;
    public static String loginName;
    public static String loginUrl;

    private WebView emptyView;

    /**
     * Limits the onPageFinished injection to the first same-origin page; later user changes go
     * through updateLanmuById instead.
     */
    private boolean isSendInfo = false;

    public static HomeNativeTabFragment newInstance() {
        Bundle args = new Bundle();
        HomeNativeTabFragment fragment = new HomeNativeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tab_home_native, container, false);
        // Views must exist before any request starts, because the response callbacks touch
        // mNoDataLayout, mViewPager and mTab.
        initView(view);
        // Read before getConfigFromTask, because the tab request that follows it sends loginId as
        // openid.
        loginId = UtilsTools.getUserId(getContext());
        loginName = UtilsTools.getNickName(getContext());
        loginUrl = UtilsTools.getUserHeadUrl(getContext());


        getConfigFromTask();

        // Paired with the unregister in onDestroyView, so each created view subscribes exactly
        // once.
        EventBus.getDefault().register(this);

        OnairCollect.getBaseMessage(UtilsTools.collToServer(getActivity()));

        // A profile sign-in is reported only when the user id differs from the device IMEI.
        if (!loginId.equals(UtilsTools.getIMEI(getContext()))) {
            UMengMobclickAgent.onProfileSignIn(loginId);
        }

        initWebView();

        return view;
    }

    private void initView(View view) {

        mNoDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_layout);
        mTab = (PagerSlidingTabStrip) view.findViewById(R.id.tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mMore = (ImageView) view.findViewById(R.id.lanmu_more);

        emptyView = (WebView)view.findViewById(R.id.empty_webview);

        mMore.setOnClickListener(this);
        mNoDataLayout.setOnClickListener(this);
        mTab.setTextColor(getResources().getColor(R.color.subscribe_item_text_color_normal));
        mTab.setIndicatorColor(getResources().getColor(R.color.titlecolor));
        mTab.setTabBackground(R.color.white);
        // Opening search goes through a StartBrotherEvent that the host handles, not through a
        // direct fragment transaction.
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(SearchTabFragment.newInstance()));
            }
        });
    }

    /**
     * 获取配置参数
     */
    private void getConfigFromTask() {
        // With REQUEST_NETWORK_FAILED_READ_CACHE, a network failure falls back to a cached reply,
        // so onSucceed may receive stale config (isFromCache tells which).
        String url = Consts.GETCONFIG;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyId", Consts.COMPANYID);
            jsonObject.put("productId", Consts.PRODUCTID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.d(TAG, "地址" + url);
        Log.d(TAG, "参数" + param);
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e(TAG, "获取配置结果 来源于缓存" + response.isFromCache());
                Log.e(TAG, "配置结果" + response.get().toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.get().toString());
                    // A code of "0" means success, and "data" holds a JSON string that is parsed a
                    // second time.
                    if (jsonObject.getString("code").equals("0")) {
                        JSONObject json = new JSONObject(jsonObject.getString("data"));
                        newsConfig = json.getString("mainNews");
                        lunboConfig = json.getString("lunbo");
                        noticeConfig = json.getString("notice");
                        behaviorConfig = json.getString("behaviorNews");
                        specialConfig = json.getString("special");

                        // Only the value "1" turns each global flag on, and anything else turns it
                        // off; for example PVDisplay "1" with sourceDisplay "0" gives isShowHotNum
                        // true and isShowSource false.
                        JSONObject j = new JSONObject(json.getString("listPage"));
                        String pvShow = j.getString("PVDisplay");
                        String sourceShow = j.getString("sourceDisplay");
                        if (pvShow.equals("1")) {
                            Consts.isShowHotNum = true;
                        } else {
                            Consts.isShowHotNum = false;
                        }
                        if (sourceShow.equals("1")) {
                            Consts.isShowSource = true;
                        } else {
                            Consts.isShowSource = false;
                        }
                    } else {
                        Log.e(TAG, "获取配置失败");
                    }
                } catch (Exception e) {
                }
                // Runs on every successful reply, even with a non-zero code or a parse error, so
                // the adapter is always built after the config fields have been tried.
                getLanmuListFromTask();
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {

                // A visible no-data layout is tappable, and onClick then restarts the whole chain
                // from getConfigFromTask.
                mNoDataLayout.setVisibility(View.VISIBLE);
                //错误处理
            }
        });
    }

    /**
     * 初始化标签
     */
    private void getLanmuListFromTask() {
        String url = Consts.GETLANMULIST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", loginId);
            jsonObject.put("productId", Consts.PRODUCTID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        Log.d(TAG, "参数" + param);
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, url, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                // A reply that arrives after the fragment is gone (the splash's copy, popped) is ignored.
                if(getContext() == null){
                    return;
                }
                Log.e(TAG, "获取栏目结果 来源于缓存" + response.isFromCache());
                Log.e(TAG, "栏目结果" + response.get().toString());
                // The parsed list replaces the field. lanmuParam is then rebuilt and the pager
                // recreated from it.
                mLanmuList.clear();
                mLanmuList = AnalyzeResultTools.analyzeLanmuList(response.get().toString());
                prepareDataForChannelManager();
                initLanmuList();
                mNoDataLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                mNoDataLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 保存标签
     */
    private void updateLanmuByTask() {
        // Only non-default tabs are sent, in current order, each with a fixed url of
        // news_list.html; for example, tabs [default A, B, C] send tags [B, C].
        String url = Consts.SAVELANMULIST;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("openid", loginId);
            jsonObject.put("nickname", loginName);
            jsonObject.put("headimgurl", loginUrl);
            jsonObject.put("moduleType", "homeModule");
            jsonObject.put("productId", Consts.PRODUCTID);
            jsonObject.put("companyId", Consts.COMPANYID);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mLanmuList.size(); i++) {
                ChannelItem item = mLanmuList.get(i);
                if (!item.isDefault()) {
                    JSONObject j = new JSONObject();
                    j.put("name", item.getName());
                    j.put("tabId", item.getId());
                    j.put("type", item.getSource());
                    j.put("url", "news_list.html");
                    j.put("companyId", Consts.COMPANYID);
                    jsonArray.put(j);
                }
            }
            jsonObject.put("tags", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        NetworkService service = new NetworkService();
        // Network only, with no cache; the result is only logged.
        service.setRequestBodyForJson(0, param, url, CacheMode.ONLY_REQUEST_NETWORK, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e(TAG, "修改" + response.get().toString());
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            }
        });
    }

    private void initLanmuList() {
        // Both flags are reset first, so a tab that has been removed clears its flag; the loop
        // stops early once both URLs are found.
        Consts.isLiveShown = false;
        Consts.isQuxianShown = false;
        for (int i = 0; i < mLanmuList.size(); i++) {
            String tabUrl = mLanmuList.get(i).getUrl();

            if (tabUrl.equals("live_list.html")) {
                Consts.isLiveShown = true;
            } else if (tabUrl.equals("district_county.html")) {
                Consts.isQuxianShown = true;
            }
            if (Consts.isQuxianShown && Consts.isLiveShown) {
                break;
            }
        }

        // A new adapter is built on every call, carrying the current list and the static config
        // strings.
        mViewPager.setAdapter(new HomeNativePageAdapter(getChildFragmentManager(), mLanmuList, newsConfig, lunboConfig, noticeConfig, behaviorConfig, specialConfig));
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mTab.setViewPager(mViewPager);
        mTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded so that updateLanmuList can restore this page after a rebuild.
                modifyPosition = position;
                // The top fragment's toString is sent to the collector as the content name, with
                // the selected tab's name as the column name.
                String info = getTopFragment().toString();
                //调用收集器接口 ( "栏目名称" ,"内容名称"，"进入类型")
                OnairCollect.getBaseMessage(UtilsTools.collToServer(getActivity(), mLanmuList.get(position).getName(), info, "首页浏览"));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 构造编辑栏目的参数
     */
    private void prepareDataForChannelManager() {

        // Keys written here (name, id, source, isDefault, url) are the ones updateLanmuList reads
        // back. isDefault is stored as a boolean, and org.json's getString returns it as "true" or
        // "false".
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mLanmuList.size(); i++) {
            ChannelItem item = mLanmuList.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", item.getName());
                jsonObject.put("id", item.getId());
                jsonObject.put("source", item.getSource());
                jsonObject.put("isDefault", item.isDefault());
                jsonObject.put("mode", item.getMode());
                jsonObject.put("url", item.getUrl());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        lanmuParam = jsonArray.toString();
    }

    /**
     * 修改标签
     */
    @Subscribe
    public void updateLanmuById(UpdateFragmentUIEvent event) {
        Log.e(TAG, "updateLanmuById" + event.status);
        // Both statuses refresh the user fields before re-fetching tabs, so the new request sends
        // the new openid.
        if (event.status.equals("UPDATEHOME") || event.status.equals("UPDATEHOMEANDPOP")) {
            loginId = UtilsTools.getUserId(getContext());
            loginName = UtilsTools.getNickName(getContext());
            loginUrl = UtilsTools.getUserHeadUrl(getContext());
            getLanmuListFromTask();
            // User info is pushed only if the WebView currently shows a page of the EMPTYVIEW
            // origin; the loginUser arguments are id, head URL, then name.
            if (isEmptyViewOrigin(emptyView.getUrl())) {
                emptyView.loadUrl("javascript:loginUser(" + "'" + escapeJs(loginId) + "', '" + escapeJs(loginUrl) + "', '" + escapeJs(loginName) + "')");
            }
        } else if (event.status.equals("SELETELIVEITEM")) {
            for (int i = 0; i < mLanmuList.size(); i++) {
                if (mLanmuList.get(i).getUrl().equals("live_list.html")) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        } else if (event.status.equals("SELETEQUXIANITEM")) {
            for (int i = 0; i < mLanmuList.size(); i++) {
                if (mLanmuList.get(i).getUrl().equals("district_county.html")) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string literal.
     */
    private static String escapeJs(String value) {
        // A null value becomes the literal null in string concatenation, so the script receives
        // the text 'null'.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled; for
        // example O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Whether the given URL has the same scheme and authority as Consts.EMPTYVIEW.
     */
    private static boolean isEmptyViewOrigin(String url) {
        // Compares only the scheme (ignoring case) and the authority (host, port, user info),
        // never the path or query; the same host with a different path matches, while a different
        // scheme or port does not.
        if (url == null || Consts.EMPTYVIEW == null) {
            return false;
        }
        Uri base = Uri.parse(Consts.EMPTYVIEW);
        Uri target = Uri.parse(url);
        String baseScheme = base.getScheme();
        String baseAuthority = base.getAuthority();
        String targetAuthority = target.getAuthority();
        if (baseScheme == null || !baseScheme.equalsIgnoreCase(target.getScheme())) {
            return false;
        }
        // When EMPTYVIEW has no authority, the target matches only if it has none either.
        if (baseAuthority == null) {
            return targetAuthority == null;
        }
        return baseAuthority.equalsIgnoreCase(targetAuthority);
    }


    @Subscribe
    public void updateLanmuByData(ChannelDataEvent event) {
        // Carries the bundle returned by the channel manager.
        receiveChildMessage(event.result);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.nodata_layout:
                // Retrying starts again from the config request, which then reloads the tabs.
                getConfigFromTask();
                break;
            case R.id.lanmu_more:
                // Rebuilt right before opening the manager, so it reflects the current list and
                // not an older one.
                prepareDataForChannelManager();
                EventBus.getDefault().post(new StartBrotherEvent(ChannelManagerFragment.newInstance(lanmuParam)));
                break;
            default:
                break;
        }
    }


    private void EnableTabViewAfter2S(final View v) {
        // Disables the view, then re-enables it 2000 ms later through a Handler on the calling
        // thread's looper.
        v.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setEnabled(true);
            }
        }, 2000);
    }

    public void receiveChildMessage(Bundle data) {
        if (data != null) {
            lanmuParam = data.getString(LANMUPARAM);
            // A missing key defaults to the current position, and -1 keeps it; for example
            // lanmuposition 3 sets modifyPosition to 3.
            int position = data.getInt(SELECTPOSITION, modifyPosition);
            if (position != -1) {
                modifyPosition = position;
            }
            updateLanmuList(lanmuParam);
        }
    }

    private void updateLanmuList(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            ArrayList<ChannelItem> templist = new ArrayList<>();
            int length = mLanmuList.size();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ChannelItem item = new ChannelItem();
                if (jsonObject.getString("isDefault").equals("true")) {
                    item.setDefault(true);
                } else {
                    item.setDefault(false);
                }
                item.setName(jsonObject.getString("name"));
                item.setId(jsonObject.getString("id"));
                item.setUrl(jsonObject.getString("url"));
                item.setSource(jsonObject.getString("source"));
                // An entry is marked "change" when its name differs from the old entry at the same
                // index, or when the index is past the old length; old [A,B,C] against new
                // [A,C,B,D] gives nochange, change, change, change.
                if (i < length) {
                    if (!mLanmuList.get(i).getName().equals(item.getName())) { //判断栏目顺序有变化
                        item.setMode("change");
                    } else {
                        item.setMode("nochange");
                    }
                } else {
                    item.setMode("change");
                }
                templist.add(item);
            }
            // The list is replaced only after every entry parses; a parse error keeps the old
            // list, but the pager rebuild and the save below still run.
            mLanmuList.clear();
            mLanmuList.addAll(templist);
        } catch (Exception e) {
        }
        initLanmuList();
        // Posts the non-default tabs of the new list to the server.
        updateLanmuByTask();
        // The bounds check skips restoring when the list shrank; for example, position 5 with 4
        // tabs leaves the pager on its default page.
        if (modifyPosition != -1 && modifyPosition < mLanmuList.size()) {
            mViewPager.setCurrentItem(modifyPosition);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initWebView() {
        // JavaScript must be on for the loginUser call; LOAD_NO_CACHE makes each load go to the
        // network.
        emptyView.getSettings().setJavaScriptEnabled(true);
        emptyView.getSettings().setSupportZoom(true);
        emptyView.getSettings().setDomStorageEnabled(true);
        emptyView.requestFocus();
        emptyView.getSettings().setUseWideViewPort(true);
        emptyView.getSettings().setLoadWithOverviewMode(true);
        emptyView.getSettings().setSupportZoom(true);
        emptyView.getSettings().setBuiltInZoomControls(false);
        emptyView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JavaScriptObject to page scripts under the name objFirsteye.
        emptyView.addJavascriptInterface(new JavaScriptObject(getContext()), "objFirsteye");
        emptyView.setWebViewClient(new MyWebViewClient());
        // The first user-info push happens in MyWebViewClient.onPageFinished once this load
        // completes.
        emptyView.loadUrl(Consts.EMPTYVIEW);
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Log.e(TAG, "shouldOverrideUrlLoading 空页面" + url);
            // Returning true cancels navigation to any other origin; a same-origin URL is loaded
            // explicitly into this view.
            if (!isEmptyViewOrigin(url)) {
                return true;
            }
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs once per fragment instance, and only for a same-origin page; the flag is set
            // after the script call is queued.
            if (!isSendInfo && isEmptyViewOrigin(url)) {
                emptyView.loadUrl("javascript:loginUser(" + "'" + escapeJs(loginId) + "', '" + escapeJs(loginUrl) + "', '" + escapeJs(loginName) + "')");
                Log.d(TAG, "空白页send user info to h5");
                isSendInfo = true;
            }
            super.onPageFinished(view, url);
        }
    }
}
