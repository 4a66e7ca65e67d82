/*
 * Shows the 报料 web page inside a lazily initialised main tab. The WebView is configured in
 * onCreateView, but the page loads only in initLazyView: BAOLIAOURL with network, otherwise cached
 * HTML from the "cache" preferences under CACHEID, or NONETURL when that is empty. Every link the
 * page follows is opened as a separate ADTabFragment through StartBrotherEvent, and a
 * StartAgainEvent reloads the page. EventBus registration and page analytics start in onCreateView
 * and end in onDestroyView, so both follow the view's lifetime.
 */
package com.evterio.neimeng.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseLazyMainFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartAgainEvent;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.fragment.home.SharePopup;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 报料
 */
public class SecondTabFragment extends BaseLazyMainFragment {
    /**
     * Passed to this page's JavaScriptObject and used as the preference key read for offline
     * content.
     */
    private static final String CACHEID = "broke_news";
    private WebView webView;

    public static SecondTabFragment newInstance() {
        Bundle args = new Bundle();
        SecondTabFragment fragment = new SecondTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_first, container, false);
        ((TextView) view.findViewById(R.id.title)).setText("报料");
        webView = (WebView) view.findViewById(R.id.main_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // Text zoom comes from SharePopup.textZoom for this activity instead of the WebView
        // default.
        webView.getSettings().setTextZoom(SharePopup.textZoom(getActivity()));
        webView.addJavascriptInterface(new JavaScriptObject(getContext(), CACHEID), "objFirsteye");
        webView.setWebViewClient(new MyWebViewClient());
        // Registered here and unregistered in onDestroyView, so events reach this fragment only
        // while webView exists.
        EventBus.getDefault().register(this);
        UMengMobclickAgent.onPageStart("报料页");
        return view;
    }

    @Subscribe
    public void StartAgainEvent(StartAgainEvent event) {
        // Reloads only with network and when the key is not "refresh"; event.key must not be null,
        // since equals is called on it.
        if (UtilsTools.isNetworkAvailable(getActivity()) && !event.key.equals("refresh")) {
            // EventBus calls this subscriber on the posting thread, so loadUrl is queued through
            // the WebView's message queue.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(Consts.BAOLIAOURL);
                }
            });
        }
    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {
        // Offline fallback order: the cached page content, then the no-network page.
        if (UtilsTools.isNetworkAvailable(getActivity())) {
            webView.loadUrl(Consts.BAOLIAOURL);
        } else {
            String content = SharedPreferencesHelper.getInstance(getActivity(), "cache").getString(CACHEID);
            if (TextUtils.isEmpty(content)) {
                webView.loadUrl(Consts.NONETURL);
            } else {
                // Cached HTML is loaded with a null base URL, so the WebView treats it as
                // about:blank.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back steps through the page's own history first and leaves the tab only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // Page analytics end and EventBus unregistration happen after super has torn down the
        // view.
        super.onDestroyView();
        UMengMobclickAgent.onPageEnd("报料页");
        EventBus.getDefault().unregister(this);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links never load inside this tab; each opens as its own fragment, and returning true
            // keeps this page where it is.
            EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.forLink(_mActivity, url)));
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a main-frame error with the network up swaps in NONETURL; failed sub-resources
            // and offline errors leave the page as it is.
            if (request.isForMainFrame() && UtilsTools.isNetworkAvailable(_mActivity)) {
                view.loadUrl(Consts.NONETURL);
            }
        }
    }
}
