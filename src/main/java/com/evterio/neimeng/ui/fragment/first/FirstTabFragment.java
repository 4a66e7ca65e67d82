/*
 * Special-topics tab that shows Consts.TBGZURL in a WebView whose text zoom comes from a saved
 * font-size preference. A tapped link does not load in place; it opens as a new fragment posted
 * through StartBrotherEvent. With no network, initLazyView shows cached HTML or, if there is none,
 * the no-network page. A StartAgainEvent retry and an error callback route reloads through
 * mHandler or NONETURL. A centered loading popup is shown only while the tab is visible to the
 * user.
 */
package com.evterio.neimeng.ui.fragment.first;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseLazyMainFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartAgainEvent;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.MainFragment;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.view.SharePopupWindow;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 专题
 */
public class FirstTabFragment extends BaseLazyMainFragment {
    private final String TAG = "FirstTabFragment";
    private WebView webView;
    private String firstUrl = "";
    public SharePopupWindow mDialog;
    private TextView mTitle;
    private boolean isAnimStart;
    /**
     * Mirrors the visibility hint so that onPageStarted shows the loading popup only for the
     * visible tab.
     */
    private boolean isVisibleToUser = false;
    private LinearLayout fl_container;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    public static FirstTabFragment newInstance() {
        Bundle args = new Bundle();
        FirstTabFragment fragment = new FirstTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_first, container, false);
        firstUrl = Consts.TBGZURL;
        initView(view);
        mTitle.setText("专题");
        UMengMobclickAgent.onPageStart(UMengMobclickAgent.SPECIAL);
        return view;
    }

    private void initView(View view) {
        mTitle = (TextView) view.findViewById(R.id.title);
        webView = (WebView) view.findViewById(R.id.main_view);
        fl_container = (LinearLayout) view.findViewById(R.id.fl_container);
        webView.getSettings().setJavaScriptEnabled(true);
        //support zoom
        webView.getSettings().setSupportZoom(true);
        // js存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        // 缩放至屏幕的大小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //support zoom
        webView.getSettings().setSupportZoom(true);
        //隐藏缩放按钮
        webView.getSettings().setBuiltInZoomControls(false);
        // Text zoom is a percentage; see getFontSize for the values.
        webView.getSettings().setTextZoom(getFontSize());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes a JavaScriptObject to page scripts as the global object named "objFirsteye".
        webView.addJavascriptInterface(new JavaScriptObject(getContext(), "special_home"), "objFirsteye");
        webView.setWebChromeClient(mClient);
        webView.setWebViewClient(new MyWebViewClient());
        // Only the last setWebChromeClient call takes effect, so this client replaces mClient.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        mHandler.sendEmptyMessageDelayed(3, 0);
    }

    @Subscribe
    public void StartAgainEvent(StartAgainEvent event) {
        Log.d("StartAgainEvent", "FirstTabFragment点击重试");
        if (UtilsTools.isNetworkAvailable(getActivity())) {
            // Reloads only when the network is up and the event key is not "refresh". The reload
            // goes through message 2 of mHandler.
            if (!event.key.equals("refresh"))
                mHandler.sendEmptyMessage(2);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows a poor-network toast and message 2 reloads firstUrl; any other value
            // does nothing.
            switch (msg.what) {
                case 1:
                    UtilsTools.showShortToast(getActivity(), "您的网络较差，请稍后在试。");
                    break;
                case 2:
                    webView.loadUrl(firstUrl);
                    break;
            }
        }
    };


    /**
     * Reads the saved setting from the "firsteye" preferences. FONTSMALL gives 90, FONTBIG 105 and
     * FONTLARGE 110; an empty or unknown value keeps 100.
     */
    private int getFontSize() {
        String fontsize = SharedPreferencesHelper.getInstance(getActivity(), "firsteye").getString(Consts.TITLEFONTSIZE);
        int size = 100;
        if (!TextUtils.isEmpty(fontsize)) {
            if (fontsize.equals(Consts.FONTSMALL)) {
                size = 90;
            } else if (fontsize.equals(Consts.FONTBIG)) {
                size = 105;
            } else if (fontsize.equals(Consts.FONTLARGE)) {
                size = 110;
            }
        }
        return size;
    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {
        if (UtilsTools.isNetworkAvailable(getActivity())) {
            webView.loadUrl(firstUrl);
        } else {
            // Offline fallback is the HTML stored under "special_home" in the "cache" preferences.
            // It is loaded with a null base URL, and NONETURL is used when nothing is cached.
            String content = SharedPreferencesHelper.getInstance(getActivity(), "cache").getString("special_home");
            if (TextUtils.isEmpty(content)) {
                webView.loadUrl(Consts.NONETURL);
            } else {
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    private WebChromeClient mClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    };

    @Override
    public boolean onBackPressedSupport() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UMengMobclickAgent.onPageEnd(UMengMobclickAgent.SPECIAL);
        // true also removes the disk cache files, not only the in-memory cache.
        webView.clearCache(true);
        EventBus.getDefault().unregister(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            String title = UtilsTools.decodeUrlInfo(url, "title=");
            String thumbnail = UtilsTools.decodeUrlInfo(url, "thumbnail=");
            if (title.equals("null")) {
                title = getString(R.string.app_name);
            }
            if (thumbnail.equals("null")) {
                thumbnail = "";
            }
            Log.e(TAG, "获取到缩略图" + thumbnail);
            try {
                // getLastPathSegment returns null for a URL with no path. The resulting exception
                // falls to the catch, which opens ADTabFragment just like a non-search page.
                if (Uri.parse(url).getLastPathSegment().equals("search_home.html")) {
                    EventBus.getDefault().post(new StartBrotherEvent(FirstTabSpecialHomeFragment.newInstance(url)));
                } else {
                    EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.newInstance("show", url, title, thumbnail)));
                }
            } catch (Exception e) {
                EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.newInstance("show", url, title, thumbnail)));
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The popup is created only if progress is not globally hidden, no popup exists yet,
            // the activity is attached and the tab is visible.
            if (!MainFragment.hideProgress) {
                if (mDialog == null && _mActivity != null && isVisibleToUser) {
                    mDialog = new SharePopupWindow(_mActivity, "加载中");
                    mDialog.showAtLocation(fl_container, Gravity.CENTER, 0, 0);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDialog != null) {
                mDialog.dismiss();
                // Nulling the field lets the next page start create a fresh popup.
                mDialog = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (UtilsTools.isNetworkAvailable(_mActivity)) {
                view.loadUrl(Consts.NONETURL);
            }
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            super.onReceivedError(view, request, error);
        }
    }
}
