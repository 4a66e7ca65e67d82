/*
 * Article page built around a WebView. onCreateView derives the title, thumbnail and id from URL
 * parameters, builds the Collection record used for favourites and records a History row. It also
 * asks CheckIsExitTask whether the article is already saved and requests the comment count.
 * Favourite state lives in mSave's selected flag, which UpdateFragmentUIEvent "true"/"false" and
 * page events "save"/"nosave" set. The comment bar only opens CommentDetailTabFragment, and an
 * "update" status refetches the count. Text zoom follows the stored font size.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.DBHelper;
import com.evterio.neimeng.base.DBTask;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.entity.History;
import com.evterio.neimeng.event.SpecialH5linkEvent;
import com.evterio.neimeng.event.UpdateFragmentUIEvent;
import com.evterio.neimeng.ui.fragment.JavaScriptObject;
import com.evterio.neimeng.ui.fragment.first.CommentDetailTabFragment;
import com.evterio.neimeng.ui.fragment.task.CancelCollDBTask;
import com.evterio.neimeng.ui.fragment.task.CheckIsExitTask;
import com.evterio.neimeng.ui.fragment.task.GetCommentSizeTask;
import com.evterio.neimeng.utls.UtilsTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * 新闻详情：带桥接的文章网页，评论数与评论页、收藏、分享（含字号），打开时记一条历史
 */
public class NewsDetailTabFragment extends SwipeBackFragment implements View.OnClickListener {
    private static final String URL = "url";
    private WebView webView;
    private TextView mCommentSize;
    private View mSave;
    private View mRoot;
    private String url;
    private String title;
    /**
     * One Collection per page, reused for the existence check, collecting and cancelling, and as
     * the thumbnail source for sharing.
     */
    private Collection mInfo;

    public static NewsDetailTabFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        NewsDetailTabFragment fragment = new NewsDetailTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_tab_first_detail, container, false);
        url = getArguments().getString(URL);
        title = UtilsTools.decodeUrlInfo(url, "title=");
        // A "null" result means the URL has no title= parameter, so the app name is used instead.
        if (title.equals("null")) {
            title = getString(R.string.app_name);
        }
        String thumbnail = UtilsTools.decodeUrlInfo(url, "thumbnail=");
        if (thumbnail.equals("null")) {
            thumbnail = "";
        }
        mInfo = new Collection(url, title, thumbnail);
        mCommentSize = (TextView) mRoot.findViewById(R.id.comment_size);
        mSave = mRoot.findViewById(R.id.save_pic);
        // Typing comments is disabled: the send button is hidden and the field cannot take focus.
        // A tap on the field opens the comment page through onClick's last branch.
        mRoot.findViewById(R.id.comment_send).setVisibility(View.GONE);
        View commentText = mRoot.findViewById(R.id.comment_content);
        commentText.setFocusable(false);
        // Back, the comment field, comment icon, comment count, favourite and share buttons all
        // route to onClick.
        for (View v : new View[]{mRoot.findViewById(R.id.live), commentText, mRoot.findViewById(R.id.comment_pic),
                mCommentSize, mSave, mRoot.findViewById(R.id.share_pic)}) {
            v.setOnClickListener(this);
        }
        webView = (WebView) mRoot.findViewById(R.id.main_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(SharePopup.textZoom(getContext()));
        // The bridge is tagged "detail" plus the article id from the URL's id= parameter.
        webView.addJavascriptInterface(new JavaScriptObject(getContext(), "detail" + UtilsTools.decodeUrlInfo(url, "id=")), "objFirsteye");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        EventBus.getDefault().register(this);
        new CheckIsExitTask(this, mInfo).execute();
        final History history = new History(url, title, thumbnail);
        // The history insert runs as a DBTask with nothing to do afterwards, so each opening of
        // the page calls DBHelper.insertHis.
        new DBTask(getContext()) {
            @Override
            public void run(SQLiteDatabase db) {
                DBHelper.insertHis(db, history);
            }

            @Override
            public void end() {
            }
        }.execute();
        getCommentSize();
        return mRoot;
    }

    /**
     * Sends {"url": url} to COMMENTSIZEURL on a new thread; GetCommentSizeTask receives this
     * fragment.
     */
    private void getCommentSize() {
        try {
            new Thread(new GetCommentSizeTask(this, Consts.POST, Consts.COMMENTSIZEURL, new JSONObject().put("url", url))).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateCommentSize(int size) {
        mCommentSize.setText(String.valueOf(size));
    }

    /** "true"/"false"：是否已收藏；"update"：评论页关闭，重取评论数 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUI(UpdateFragmentUIEvent event) {
        // Runs on the main thread, so mSave can be changed directly; "true" also arrives from
        // collect() after its insert.
        if (event.status.equals("true") || event.status.equals("false")) {
            mSave.setSelected(event.status.equals("true"));
        } else if (event.status.equals("update")) {
            getCommentSize();
        }
    }

    /** 网页的动作；返回与分享只在本页未被别的页面盖住时处理（登录页关闭前就会送来用户） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpecialH5link(SpecialH5linkEvent event) {
        if (event.type.equals("save") || event.type.equals("nosave")) {
            mSave.setSelected(event.type.equals("save"));
        } else if (event.type.equals("sendUserInfo")) {
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(getContext(), "firsteye");
            // Hands the stored user to the page by calling its loginUser function.
            // JSONObject.quote turns each value into a quoted, escaped JavaScript string literal.
            webView.loadUrl("javascript:loginUser(" + JSONObject.quote(helper.getString(Consts.USERID)) + ","
                    + JSONObject.quote(helper.getString(Consts.HEADIMG)) + ","
                    + JSONObject.quote(helper.getString(Consts.NICKNAME)) + ")");
        } else if (!isHidden() && event.type.equals("goback")) {
            pop();
        } else if (!isHidden() && event.type.equals("share")) {
            showShare();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live) {
            pop();
        } else if (id == R.id.save_pic) {
            // The selected flag decides the action: when selected, CancelCollDBTask cancels the
            // favourite; when not, collect() inserts it.
            if (mSave.isSelected()) {
                new CancelCollDBTask(this, mInfo).execute();
            } else {
                collect();
            }
        } else if (id == R.id.share_pic) {
            showShare();
        } else {
            // Reached by the comment field, icon and count; the comment list URL is COMMENTLISTURL
            // followed by the article id.
            start(CommentDetailTabFragment.newInstance(Consts.COMMENTLISTURL + UtilsTools.decodeUrlInfo(url, "id="), title));
        }
    }

    /**
     * Inserts mInfo, then shows a toast and posts "true", which onUpdateUI turns into a selected
     * favourite button.
     */
    private void collect() {
        new DBTask(getContext()) {
            @Override
            public void run(SQLiteDatabase db) {
                DBHelper.insertColl(db, mInfo);
            }

            @Override
            public void end() {
                UtilsTools.showShortToast(_mActivity, "收藏成功");
                EventBus.getDefault().post(new UpdateFragmentUIEvent("true"));
            }
        }.execute();
    }

    private void showShare() {
        new SharePopup(_mActivity, url, title, mInfo.thumbnail, new Runnable() {
            @Override
            public void run() {
                // Runs after the slider has saved the new size, so textZoom reads the new value.
                webView.getSettings().setTextZoom(SharePopup.textZoom(getContext()));
            }
        }).show(mRoot);
    }

    @Override
    public void onDestroyView() {
        // Stops page and task events once the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
