/*
 * Shows a web page in a WebView with JavaScript, DOM storage and a JavaScriptObject bridge named
 * "objFirsteye". All settings travel in the arguments Bundle built by newInstance, and forLink
 * derives the title and thumbnail from parameters in the link itself. The back arrow pops the
 * page, while the system back key first walks the WebView's own history. The share button is
 * visible only for type "show" and opens a SharePopup without the font slider.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.utls.UtilsTools;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 广告、文章等网页：带 JavaScriptObject 桥接，返回；type 为 "show" 时可分享标题、链接和缩略图
 */
public class ADTabFragment extends SupportFragment {
    private static final String TYPE = "type";
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String THUMBNAIL = "thumbnail";
    /**
     * Kept so onBackPressedSupport can ask the page about its history.
     */
    private WebView webView;

    public static ADTabFragment newInstance(String type, String url, String title, String thumbnail) {
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(URL, url);
        args.putString(TITLE, title);
        args.putString(THUMBNAIL, thumbnail);
        ADTabFragment fragment = new ADTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The page a list page's link opens: the link's title (else the app's name) and thumbnail. */
    public static ADTabFragment forLink(Context context, String url) {
        String title = UtilsTools.decodeUrlInfo(url, "title=");
        String thumbnail = UtilsTools.decodeUrlInfo(url, "thumbnail=");
        // A "null" result from decodeUrlInfo marks a missing parameter. A link without title= gets
        // the app name, and one without thumbnail= gets an empty thumbnail, which makes SharePopup
        // skip the thumbnail download.
        return newInstance("show", url, title.equals("null") ? context.getString(R.string.app_name) : title,
                thumbnail.equals("null") ? "" : thumbnail);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web_page, container, false);
        final Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        view.findViewById(R.id.live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        View share = view.findViewById(R.id.share_pic);
        share.setVisibility("show".equals(args.getString(TYPE)) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null as onFont hides the font slider in the popup.
                new SharePopup(_mActivity, args.getString(URL), args.getString(TITLE), args.getString(THUMBNAIL), null).show(view);
            }
        });
        webView = (WebView) view.findViewById(R.id.main_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new JavaScriptObject(getContext()), "objFirsteye");
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString(URL));
        return view;
    }

    /** 网页能后退就后退，否则关闭本页 */
    @Override
    public boolean onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
