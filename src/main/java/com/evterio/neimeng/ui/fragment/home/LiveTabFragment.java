/*
 * Shows the live list page from Consts.LIVEURL in a WebView with JavaScript, DOM storage and a
 * JavaScriptObject bridge, and scales its text to the stored font setting. Link taps whose last
 * path segment is live_detail.html open a NewsDetailTabFragment instead of navigating in place.
 * The fragment listens on EventBus between onCreateView and onDestroyView, so a StartAgainEvent
 * with key "refresh" can call the page's refreshNews() script. Back presses step through WebView
 * history first, and a failed page gets one reload of currentUrl.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartAgainEvent;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.view.SharePopupWindow;
import com.evterio.neimeng.utls.UMengMobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveTabFragment extends SupportFragment implements  View.OnClickListener{

    private final String TAG = "LiveTabFragment";
    private static String LOADURL = "loadurl";
    private static String SHOWTYPE = "showtype";

    private WebView webView;
    private String currentUrl = "";//要加载的url
    private String whereFrom ;//标记页面来自home还是我的直播
    public RelativeLayout fl_container;
    public SharePopupWindow mDialog;

    private PopupWindow popupWindow;
    private ImageView mWXIcon,mCircleIcon;
    private Button mCancel,mCopy;
    private ImageView mComment,mSave,mShare;
    private EditText mCommentText;
    //遮罩背景
    private View mBackground;

    /**
     * desc is read back in onCreateView and compared with "home" by calling equals on it, so it
     * must not be null; any value other than "home" means the screen stands alone with its top bar
     * shown.
     */
    public static LiveTabFragment newInstance(String desc) {

        Bundle args = new Bundle();
        LiveTabFragment fragment = new LiveTabFragment();
        args.putString("wherefrom", desc);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * EventBus calls this on the posting thread while the fragment is registered; any key other
     * than "refresh" is ignored.
     */
    @Subscribe
    public void StartAgainEvent(StartAgainEvent startAgainEvent) {
        Log.e("StartAgainEvent", "LiveTabFragment点击重试");
        if(startAgainEvent.key.equals("refresh")){
            webView.loadUrl("javascript:refreshNews()");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_live, container, false);
        // currentUrl is set before initLazyView loads it, and MyWebViewClient reloads the same
        // value after a failed page.
        currentUrl = Consts.LIVEURL;
        Log.e(TAG,currentUrl);
        whereFrom = getArguments().getString("wherefrom");

        // Registered here and unregistered in onDestroyView, so events only reach this fragment
        // while its WebView exists.
        EventBus.getDefault().register(this);
        initView(view);
        initLazyView();

        UMengMobclickAgent.onPageStart(UMengMobclickAgent.LIVELISTPAGE);
        return view;
    }

    private void initView(View view){

        webView = (WebView) view.findViewById(R.id.main_view);
        fl_container = (RelativeLayout) view.findViewById(R.id.fl_container);
        view.findViewById(R.id.live).setOnClickListener(this);
        // Embedded in home, the top bar with the live button is hidden; elsewhere it is shown, and
        // that button pops this fragment.
        if (whereFrom.equals("home")){
            view.findViewById(R.id.toprel).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.toprel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * All settings and the client are applied before the final loadUrl, so the first page already
     * has JavaScript, the bridge and the text zoom.
     */
    protected void initLazyView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        // setMixedContentMode exists only from API 21; compatibility mode lets a secure page still
        // load some insecure sub-resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts reach the JavaScriptObject methods through the global name objFirsteye.
        webView.addJavascriptInterface(new JavaScriptObject(getContext()), "objFirsteye");

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(getFontSize());//根据设置的字体大小调整html字体
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(currentUrl);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press while the WebView has history; only at its first
        // page does the fragment stack handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // Pairs with onCreateView: the WebView is released, the page timer ends and the EventBus
        // registration is removed.
        webView.destroy();
        UMengMobclickAgent.onPageEnd(UMengMobclickAgent.LIVELISTPAGE);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * hasRetry allows at most one extra load of currentUrl per navigation, after a page failed to
     * load. shouldOverrideUrlLoading clears it.
     */
    private class MyWebViewClient extends WebViewClient {

        private boolean hasRetry = false;
        private boolean hasError = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG,"shouldOverrideUrlLoading "+url);
            // Each intercepted link clears hasRetry, so a failure on the next page can again
            // trigger one reload.
            hasRetry = false;
            String lastPath = Uri.parse(url).getLastPathSegment();

            // For a url ending in /live_detail.html?id=7 the last path segment is
            // "live_detail.html", since the query is not part of the path, so the detail screen
            // opens and true stops the WebView from loading it; any other url returns false and
            // loads in place.
            if ("live_detail.html".equals(lastPath)){
                // From home the new fragment is posted as a StartBrotherEvent for its subscriber
                // to start; otherwise start() pushes it onto this fragment's own stack.
                if (whereFrom.equals("home")){
                    EventBus.getDefault().post(new StartBrotherEvent(NewsDetailTabFragment.newInstance(url)));
                }else {
                    start(NewsDetailTabFragment.newInstance(url));
                }
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG,"加载页面完成"+view.getProgress()+webView.getTitle());
            // Runs once, on the first page that failed to load. After that, hasRetry stays true
            // until the next intercepted link.
            if (hasError && !hasRetry){
                webView.loadUrl(currentUrl);
                hasRetry = true;
            }
            // Cleared after every finished page, so the retried load is judged only on its own
            // errors.
            hasError = false;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /** The page itself failed; the newer form above hands main-frame errors on to this one. */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
        }
    }

    /**
     * Maps the stored title font setting to a WebView text zoom percent: FONTSMALL gives 90,
     * FONTBIG 105, FONTLARGE 110, and an empty or unknown value keeps 100.
     */
    private int getFontSize() {
        int fontSize = 100;
        String fontstr = SharedPreferencesHelper.getInstance(getActivity(), "firsteye").getString(Consts.TITLEFONTSIZE);
        if (!TextUtils.isEmpty(fontstr)){
            if (fontstr.equals(Consts.FONTSMALL)){
                fontSize = 90;
            }else if (fontstr.equals(Consts.FONTBIG)){
                fontSize = 105;
            }else if (fontstr.equals(Consts.FONTLARGE)){
                fontSize = 110;
            }
        }
        return fontSize;
    }

    @Override
    public void onClick(View v) {
        // Only R.id.live is handled; clicks on any other view reaching this listener do nothing.
        switch (v.getId()) {
            case R.id.live:
                pop();
            break;
        }
    }

    /**
     * Shows mBackground as a mask, then a full-width popup at the bottom of the window; the
     * dismiss listener hides the mask again.
     */
    private void showPopupWindow(){
        mBackground.setVisibility(View.VISIBLE);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popuwindow_live_param, null);
        // The last argument makes the popup focusable, so it takes key input and a touch outside
        // it dismisses it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWXIcon = (ImageView) contentView.findViewById(R.id.wx);
        mCircleIcon = (ImageView) contentView.findViewById(R.id.circle);
        mCancel = (Button) contentView.findViewById(R.id.cancel);
        mCopy = (Button) contentView.findViewById(R.id.copy);
        mWXIcon.setOnClickListener(this);
        mCircleIcon.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBackground.setVisibility(View.GONE);
            }
        });
        // 设置背景色和非PopupWindow区域可触摸
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
