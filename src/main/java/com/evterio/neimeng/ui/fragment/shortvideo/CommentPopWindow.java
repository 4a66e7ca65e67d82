/*
 * Shows a paged list of comments for the item identified by pid in a full-width popup with
 * pull-to-refresh. The constructor inflates the layout, registers itself for header and footer
 * pulls and asks for page 1 at once. Each response is parsed into the shared mNewsList: the first
 * load or a header pull replaces it, a footer pull appends to it, and initCommentData then binds
 * the list and writes the comment count. currentPage is shared state, reset by header pulls and
 * advanced by footer pulls.
 */
package com.evterio.neimeng.ui.fragment.shortvideo;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.ui.fragment.shortvideo.adapter.CommentPopwindowAdapter;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.CommentDetail;
import com.evterio.neimeng.ui.fragment.shortvideo.util.ActiveUtils;
import com.evterio.neimeng.ui.view.PullToRefreshView;
import com.evterio.neimeng.utls.UtilsTools;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;

/*
 * PopupWindow基本操作类
 * 
 * */
public class CommentPopWindow extends PopupWindow implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
    private PullToRefreshView mPullToRefreshView;
	private CommentPopwindowAdapter mAdapter;
    private String TAG = CommentPopWindow.class.getSimpleName();
    /**
     * Load types passed through getCommentFromServer; they decide whether a response replaces or
     * extends mNewsList and whether a new adapter is built.
     */
    private int TYPE_INIT = 0;
    private int TYPE_REFRESH = 1;
    private int TYPE_LOADMORE = 2;
    /**
     * Page to request next, starting at 1; only the pull callbacks and a failed footer load change
     * it.
     */
    private int currentPage =1;
    private String pid ="";
	public CommentPopWindow (Activity context ,String pid){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.shortvideo_comment_popwindow, null);
		listView = mMenuView.findViewById(R.id.listview);
		commentCount = mMenuView.findViewById(R.id.commentCount);
        mPullToRefreshView = mMenuView.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        this.context = context;
        this.pid = pid;
		// One row is 70 dp. The window is always five rows (350 dp) high.
		itemheight  = UtilsTools.dip2px(context, 70);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
			}
		});
		// 设置弹窗的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(itemheight * 5);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// Focus and outside touch, together with the transparent background set below, let a tap
		// outside the window dismiss it.
		this.setOutsideTouchable(true);
		// 实例化一个全透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		dw.setAlpha(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Lets the window resize when the soft keyboard appears.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The first request starts while the window is still being built, so the list is filled
		// through the callback whether the data arrives before or after the window is shown.
		getCommentFromServer(TYPE_INIT);
	}
	/**
	 * Binds the given list through its own adapter, separate from mNewsList. With more than five
	 * items the list is capped at five rows, e.g. 8 items give 5 × 70 dp = 350 dp, while five or
	 * fewer keep the layout's height.
	 */
	public void addNetData(ArrayList<CommentDetail> mArrayList) {
		CommentPopwindowAdapter groupAdapter = new CommentPopwindowAdapter(context, mArrayList);
		listView.setAdapter(groupAdapter);
		if (mArrayList.size() > 5) {//判断评论的数量
			ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = itemheight * 5;//更改自身的高度
			listView.setLayoutParams(layoutParams);
		}
	}
	/**
	 * 从服务器拿数据
	 */
	private void getCommentFromServer(final int loadType){

        ActiveUtils.queryCommentList(context, currentPage, pid, new HttpListener<String>() {

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.e(TAG, "评论数据" + response.get().toString());
                ArrayList<CommentDetail> mTempList = ActiveUtils.getComments(response.get().toString());

                // A footer pull appends the page; an empty page shows the end-of-data notice
                // instead, and currentPage stays advanced.
                if (loadType == TYPE_LOADMORE) {
                    mNewsList.addAll(mTempList);
                    if (mTempList.size() == 0) {
                        mPullToRefreshView.setLastUpdateNotice("已无更多数据");
                        mPullToRefreshView.onFooterRefreshComplete();
                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                } else {
                    // The initial load and a header refresh clear old comments only when the new
                    // page has entries, so an empty answer keeps what is already shown.
                    if (mTempList.size() != 0) {
                        mNewsList.clear();
                    }
                    mNewsList.addAll(mTempList);
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
                initCommentData(loadType);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // the pull ends, and a failed page is asked for again by the next footer pull
                if (loadType == TYPE_LOADMORE) {
                    currentPage--;
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
            }
        });
    }
    /**
     * Backs the main adapter directly, so appending here and calling notifyDataSetChanged is
     * enough to show the new rows.
     */
    ArrayList<CommentDetail> mNewsList = new ArrayList<>();
    /**
     * 把评论数据显示到列表并更新评论条数
     *
     * @param loadType
     */
    private void initCommentData(int loadType) {
        if(context != null) {
            if (mNewsList.size()!= 0) {
                if (mAdapter != null && loadType != TYPE_INIT) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter = new CommentPopwindowAdapter(context, mNewsList);
                    listView.setAdapter(mAdapter);
                }
                commentCount.setText(mAdapter.getCount() + "条评论");

            }


        }
    }

    private View mMenuView;
    private ListView listView;
    private TextView commentCount;
    private Activity context;
    private int itemheight;

    public void showPopWindow(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Horizontal offset meant to line up the popup's centre with the anchor's centre: half the
        // anchor width minus half the popup width.
        int xPos = -this.getWidth() / 2 + view.getWidth() / 2;
        showAsDropDown(view, xPos, 0);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull always restarts from the first page.
        currentPage =1;
        getCommentFromServer(TYPE_REFRESH);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Advanced before the request, so the call asks for the next page.
        currentPage ++;
        getCommentFromServer(TYPE_LOADMORE);
    }
}
