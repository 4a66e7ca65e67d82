/*
 * Runs a keyword search in a WebView: the trimmed query is URL-encoded as UTF-8, appended to
 * Consts.SEARCHURL and loaded, while a placeholder image stands in for the WebView whenever the
 * query is empty. The keyboard search or Enter action and okbtn take the same steps. initView
 * wires the views in onCreateView; initLazyView then sets up the WebView, loads currentUrl and
 * opens the keyboard. Every link tapped in the results is posted as a StartBrotherEvent:
 * text_detail.html pages open a NewsDetailTabFragment and all others an ADTabFragment carrying the
 * title and thumbnail read from the link's query.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseLazyMainFragment;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.utls.CheckUtil;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

public class SearchTabFragment extends BaseLazyMainFragment implements View.OnClickListener {

    private final String TAG = "SearchTabFragment";
    private static String LOADURL = "loadurl";
    private static String SHOWTYPE = "showtype";

    private WebView webView;
    private String searchUrl = ""; //搜索的url
    private String currentUrl = "";//要加载的url

    private TextView mBack,okbtn;
    private EditText mSearchText;
    private ImageView mSearchBg;

    /**
     * No arguments are needed; the Bundle stays empty.
     */
    public static SearchTabFragment newInstance() {

        Bundle args = new Bundle();
        SearchTabFragment fragment = new SearchTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_search, container, false);
        // searchUrl is a fixed prefix, and the encoded keyword is appended straight after it with
        // no separator added.
        searchUrl = Consts.SEARCHURL;
        Log.d(TAG,searchUrl);
        initView(view);
        UMengMobclickAgent.onPageStart(UMengMobclickAgent.SEARCHPAGE);
        return view;
    }

//对搜索内容进行utf-8编码
    private String codeSearchKeyToUtf8(String data){
        String returnData = "";
        try {
            returnData = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            returnData = data;
        }
        return returnData;
    }

    private void initView(View view){
        webView = (WebView) view.findViewById(R.id.main_view);
        mBack = (TextView) view.findViewById(R.id.cancel);
        okbtn = (TextView) view.findViewById(R.id.okbtn);
        mSearchText = (EditText) view.findViewById(R.id.search_content);
        mSearchBg = (ImageView) view.findViewById(R.id.search_bg);
        // setCompoundDrawables draws with the drawable's own bounds, so without this 40×40 pixel
        // box the search icon would have no size.
        Drawable drawable= getResources().getDrawable(R.drawable.icon_search_grey);
        drawable.setBounds(0, 0, 40, 40);
        mSearchText.setCompoundDrawables(drawable, null,null, null);

        mBack.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isDo = false;
                String searchStr = mSearchText.getText().toString().trim();
                // Soft keyboards report IME_ACTION_SEARCH with a null event, while a hardware
                // Enter key arrives as a KeyEvent, hence the null check.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // After trim a query of only spaces counts as empty and gets the toast and the
                    // placeholder instead of a request.
                    if (searchStr != null && !"".equals(searchStr)) {
                        /**
                         * 关闭输入键盘
                         */
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                        currentUrl = searchUrl + codeSearchKeyToUtf8(searchStr);
                        webView.loadUrl(currentUrl);
                        mSearchBg.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        isDo = true;
                    } else {
                        Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_SHORT).show();
                        mSearchBg.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        isDo = true;
                    }
                }
                // Both search branches return true to consume the action; any other action returns
                // false so the EditText handles it as usual.
                return isDo;
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchContext = s.toString();
                // Clearing the field brings back the placeholder without reloading or clearing the
                // WebView.
                if(searchContext.length() == 0){
                    mSearchBg.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);


        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(getFontSize());//根据设置的字体大小调整html字体
        webView.getSettings().setBuiltInZoomControls(false);
        // Page scripts reach the JavaScriptObject methods through the global name objFirsteye.
        webView.addJavascriptInterface(new JavaScriptObject(getContext()), "objFirsteye");
        // mClient is a field initialised when the fragment is constructed, so it is set before
        // this call.
        webView.setWebChromeClient(mClient);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(currentUrl);
        mSearchText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager)mSearchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mSearchText, 0);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false at the first page leaves the back press unconsumed, so it passes on to
        // the fragment stack.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        UMengMobclickAgent.onPageEnd(UMengMobclickAgent.SEARCHPAGE);
        webView.destroy();
        super.onDestroyView();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG,"shouldOverrideUrlLoading "+url);
            String title = UtilsTools.decodeUrlInfo(url,"title=");
            String thumbnail = UtilsTools.decodeUrlInfo(url,"thumbnail=");
            if (title.equals("null")){
                title = getString(R.string.app_name);
            }
            if (thumbnail.equals("null")){
                thumbnail = "";
            }

            try {
                // A url with no path gives a null last segment, so equals throws; the catch then
                // opens ADTabFragment, like any url whose last segment is not text_detail.html.
                String lastPath = Uri.parse(url).getLastPathSegment();
                if (lastPath.equals("text_detail.html")){
                    EventBus.getDefault().post(new StartBrotherEvent(NewsDetailTabFragment.newInstance(url)));
                }else {
                    EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.newInstance("show",url,title,thumbnail)));
                }

            } catch (Exception e) {
                EventBus.getDefault().post(new StartBrotherEvent(ADTabFragment.newInstance("show",url,title,thumbnail)));
            }

            return true;
        }
    }

    private WebChromeClient mClient = new WebChromeClient(){
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    };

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

    /**
     * Reads a query value after the first "html?": for "a/b.html?id=3&title=Hi" and label "title="
     * it returns "Hi", the raw text after the label, not decoded. Parameters are matched by prefix
     * in order and the first match wins; "null" comes back when none matches. Without "html?",
     * indexOf gives -1, so scanning starts at index 4.
     */
    private String decodeUrlInfo(String url,String label){
        String value = "null";
        if(CheckUtil.checkNotNull(url)){
            String urlParams = url.substring(url.indexOf("html?")+5);
            String[] paramsArray = urlParams.split("&");
            for (int i = 0;i<paramsArray.length;i ++){
                String info = paramsArray[i];
                if (info.startsWith(label)){
                    value = info.substring(label.length());
                    return value;
                }
            }
        }

        return value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden before pop() so it does not stay open over the screen
            // underneath.
            case R.id.cancel:
                hideSoftInput();
                pop();
            break;
            case R.id.okbtn:
                // Same steps as the keyboard search action: hide the keyboard, load the encoded
                // query and show the WebView, or toast and show the placeholder when the query is
                // empty.
                String searchStr = mSearchText.getText().toString().trim();
                if (searchStr != null && !"".equals(searchStr)){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                    currentUrl = searchUrl + codeSearchKeyToUtf8(searchStr);
                    webView.loadUrl(currentUrl);
                    mSearchBg.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);

                }else {
                    Toast.makeText(getActivity(),"请输入搜索内容",Toast.LENGTH_SHORT).show();
                    mSearchBg.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);

                }
            break;
        }
    }
}
