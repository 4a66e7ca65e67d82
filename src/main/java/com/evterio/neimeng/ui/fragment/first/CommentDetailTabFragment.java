/*
 * Shows a web page in a WebView and lets the user post a comment about it. newInstance puts the
 * URL and title into the arguments, and onCreateView reads them back. initLazyView then configures
 * the WebView and loads that URL. Pressing send on the keyboard, pressing Enter or tapping the
 * send button hides the keyboard, builds a JSON payload in addCommentTask and runs AddCommentTask
 * on a background thread. onLayoutChange treats a large change in the root view's height as the
 * keyboard opening or closing, and shows or hides the send button. The EventBus registration made
 * in onCreateView is removed in onDestroyView.
 */
package com.evterio.neimeng.ui.fragment.first;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.BaseLazyMainFragment;
import com.evterio.neimeng.event.TabSelectedEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.ui.fragment.task.AddCommentTask;
import com.evterio.neimeng.ui.view.dialog.SpotsDialog;
import com.evterio.neimeng.utls.CheckUtil;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailTabFragment extends BaseLazyMainFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    private final String TAG = "FirstTabDetailFragment";
    private String currentUrl = "";
    private String currentId = "5832d9ac0cf2016b38013b93";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static String LOADURL = "loadurl";
    private static String DETAILTITLE = "detailtitle";
    private WebView webView;
    private ImageView mComment;
    private ImageView mShare;
    private ImageView mSave;
    private Button mCommentSend;
    private EditText mCommentText;
    private View mBackground;
    private View mRootView;
    private View mCommentLayout;
    /**
     * webView 加载成功&加载失败刷新状态
     */
    public static int REFRESHVIEW = 10002;
    private String title;

    /**
     * Keeping the URL and title in the arguments bundle, not in fields, lets them survive when the
     * system recreates the fragment.
     */
    public static CommentDetailTabFragment newInstance(String url, String title) {
        Bundle args = new Bundle();
        args.putString(LOADURL, url);
        args.putString(DETAILTITLE, title);
        CommentDetailTabFragment fragment = new CommentDetailTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_first_detail, container, false);
        initView(view);
        // initView runs first but does not need the URL. If the fragment was not built through
        // newInstance, getArguments() returns null and this line throws.
        currentUrl = getArguments().getString(LOADURL);
        title = getArguments().getString(DETAILTITLE);
        Log.d(TAG, "current url" + currentUrl);
        // Needed for onTabSelectedEvent to receive events. Every register here must be matched by
        // the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Keyboard threshold is one third of the display height. On a 1920 px tall screen that is
        // 640 px, which onLayoutChange compares against.
        keyHeight = dm.heightPixels / 3;
        UMengMobclickAgent.onPageStart(UMengMobclickAgent.COMMENTPAGE);
        return view;
    }

    private void initView(View view) {
        mRootView = view.findViewById(R.id.fl_container);
        mBackground = view.findViewById(R.id.background);
        webView = ((WebView) view.findViewById(R.id.main_view));
        mComment = (ImageView) view.findViewById(R.id.comment_pic);
        mShare = (ImageView) view.findViewById(R.id.share_pic);
        mSave = (ImageView) view.findViewById(R.id.save_pic);
        mCommentSend = (Button) view.findViewById(R.id.comment_send);
        view.findViewById(R.id.live).setOnClickListener(this);
        mCommentLayout = view.findViewById(R.id.comment_layout);
        mCommentLayout.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mSave.setVisibility(View.GONE);
        mRootView.addOnLayoutChangeListener(this);
        mCommentSend.setOnClickListener(this);
        mCommentText = (EditText) view.findViewById(R.id.comment_content);
        mCommentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String commentStr = mCommentText.getText().toString().trim();
                // Accepts the IME send action or a hardware Enter key. For IME actions event can
                // be null, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Blank or whitespace-only input still returns true below, so the action is
                    // consumed without sending anything.
                    if (commentStr == null || "".equals(commentStr)) {
                        //无内容点击发送下的处理代码
                    } else {
                        //有内容点击发送下的处理代码
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                        // videoType is "request", so addCommentTask takes its non-"live" branch.
                        // The field text is read inside that call before the next line clears it,
                        // so this order must stay.
                        addCommentTask(videoType);
                        mCommentText.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Turns on JavaScript and DOM storage and uses a wide viewport with overview mode, so the page
     * fits the screen width. Then it loads currentUrl, which onCreateView must already have set.
     */
    @Override
    protected void initLazyView(@Nullable Bundle savedInstanceState) {
        webView.getSettings().setJavaScriptEnabled(true);
        //support zoom
        webView.getSettings().setSupportZoom(true);
        // js存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets a secure page load plain HTTP resources. The setting
            // exists only from API 21, hence the version guard.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 缩放至屏幕的大小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //support zoom
        webView.getSettings().setSupportZoom(true);
        //隐藏缩放按钮
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebChromeClient(mClient);
        webView.setWebViewClient(new MyWebViewClient());
        webView.loadUrl(currentUrl);
    }

    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        // Only the REFRESHVIEW position triggers a reload; every other tab position is ignored.
        if (event.position == REFRESHVIEW) {
            Log.d(TAG, "onTabSelectedEvent " + event.position);
            webView.loadUrl(currentUrl);
        }
    }


    /**
     * Steps back through the WebView history first. Returning false when there is no history lets
     * the caller handle back itself.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        UMengMobclickAgent.onPageEnd(UMengMobclickAgent.COMMENTPAGE);
        // Tells other EventBus subscribers to refresh before this fragment unregisters and its
        // view is torn down.
        EventBus.getDefault().post(new UpdateFragmentUIEvent("update"));
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The back control hides the keyboard and pops this fragment. The send button follows the
        // same path as the keyboard send action, plus an analytics event.
        switch (v.getId()) {
            case R.id.live:
                hideSoftInput();
                pop();
                break;
            case R.id.comment_send:
                String commentStr = mCommentText.getText().toString().trim();
                if (commentStr == null || "".equals(commentStr)) {
                    //无内容点击发送下的处理代码
                } else {
                    //有内容点击发送下的处理代码
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    addCommentTask(videoType);
                    mCommentText.setText("");
                    // Only the button path records the COMMENT event; the keyboard send path in
                    // initView does not.
                    UMengMobclickAgent.onDefineEvent(getContext(), UMengMobclickAgent.COMMENT);
                }
                break;
        }
    }

    private int showtype = 0;

    // 取出 url 中 "html?" 之后以 type 开头的参数值，找不到时返回 "null"
    private String decodeUrlInfo(String result, String type) {
        if (CheckUtil.checkNotNull(result)) {
            int begin = result.indexOf("html?");
            String infoid = result.substring(begin + 5);
            String[] array = infoid.split("&");
            for (int i = 0; i < array.length; i++) {
                if (array[i].startsWith(type)) {
                    return array[i].substring(type.length());
                }
            }
            return "null";
        } else {
            return "null";
        }
    }

    private WebChromeClient mClient = new WebChromeClient() {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    };

    /**
     * Keeps every link inside this WebView by returning false. It shows a loading dialog while a
     * page loads and dismisses it when the page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        private SpotsDialog mDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading " + url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is created once, on the first page start, and reused for all later loads.
            if (mDialog == null) {
                mDialog = new SpotsDialog(_mActivity, R.style.transportDialog);
            }
            mDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

    }

    private String videoType = "request";
    private String accessToken = "YOUR_ACCESS_TOKEN";

    /**
     * "live" selects the interactive-comment module ids; any other value selects the on-demand
     * ids. The entity id is the URL's "id=" parameter, or the string "null" if that parameter is
     * absent. A JSONException is only printed, so the comment is then not sent.
     */
    private void addCommentTask(String commenttype) {
        String modelId;
        String modelName;
        String systemId;
        if (commenttype.equals("live")) {//互动评论
            modelId = "5832959e0cf28c50dcecca71";
            modelName = "直播-互动评论";
            systemId = "5832951b0cf28c50dcecca6f";
        } else {//点播评论
            modelId = "58329b7b0cf28c50dcecca78";
            modelName = "点播-普通评论";
            systemId = "58329b580cf28c50dcecca77";
        }
        String id = decodeUrlInfo(currentUrl, "id=");
        JSONObject map = new JSONObject();
        try {
            map.put("accessToken", accessToken);
            // Millisecond epoch time sent as a decimal string.
            map.put("timeStamp", System.currentTimeMillis() + "");
            map.put("userId", UtilsTools.getUserId(getContext()));
            map.put("systemId", systemId);
            map.put("moduleName", modelName);
            map.put("companyId", Consts.COMPANYID);
            map.put("appCode", Consts.PRODUCTID);
            map.put("moduleId", modelId);//模板id
            // The raw field text is sent, untrimmed, even though the callers checked only the
            // trimmed text for emptiness.
            map.put("commentContent", mCommentText.getText().toString());
            map.put("entityId", id);
            map.put("entityTitle", title);
            map.put("nickName", UtilsTools.getNickName(getContext()));
            map.put("headUrl", UtilsTools.getUserHeadUrl(getContext()));
            String URL = Consts.COMMENTAPIURL + "comment/addComment/";
            AddCommentTask commentTask = new AddCommentTask(getContext(), Consts.POST, URL, map);
            // The network request runs on a fresh thread for each send, off the UI thread; no
            // reference to the thread is kept.
            Thread thread = new Thread(commentTask);
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int keyHeight = 0;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mCommentSend.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
            mCommentSend.setVisibility(View.GONE);
            // Resets the input width once the keyboard has closed.
            mCommentText.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
