/*
 * Shows one channel's web page in a WebView built in code, loaded from the "url" argument, with
 * JavaScript and DOM storage on and a JavaScriptObject exposed as objFirsteye. Each link the page
 * follows is caught instead of loaded in place and posted as a StartBrotherEvent: text_detail.html
 * pages become a NewsDetailTabFragment, any other URL goes to ADTabFragment.forLink.
 */
package com.evterio.neimeng.ui.fragment.nativeHome;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.home.ADTabFragment;
import com.evterio.neimeng.ui.fragment.home.NewsDetailTabFragment;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 一个频道的 H5 列表页。页面经 objFirsteye 调用应用；点开 text_detail.html 用 NewsDetailTabFragment，
 * 其它链接用 ADTabFragment，都由首页之上打开。
 */
public class ChannelPageFragment extends SupportFragment {

    private WebView webView;

    public static ChannelPageFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        ChannelPageFragment fragment = new ChannelPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The WebView is the fragment's whole view; no layout is inflated.
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavaScriptObject(getContext()), "objFirsteye");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the last path segment is compared, so the query is ignored: a URL ending in
                // text_detail.html?id=5 still has text_detail.html as its last segment.
                if ("text_detail.html".equals(Uri.parse(url).getLastPathSegment())) {
                    EventBus.getDefault().post(new StartBrotherEvent(NewsDetailTabFragment.newInstance(url)));
                } else {
                    EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.forLink(getContext(), url)));
                }
                // Returning true stops the WebView from loading the link itself, so the list page
                // stays as it is beneath the new fragment.
                return true;
            }
        });
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super so its resources are released while the view is
        // being torn down.
        webView.destroy();
        super.onDestroyView();
    }
}
