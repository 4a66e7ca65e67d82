/*
 * Wraps its one inflated child, a scrollable list, between a hidden header bar and a hidden footer
 * bar added after inflation. Touches are watched in onInterceptTouchEvent; once a drag passes the
 * touch slop toward an edge the list can't scroll past, and a listener exists for that edge, this
 * view takes the rest of the gesture. On release past the 60dp threshold the matching bar appears
 * and its listener is called. Callers end the refresh with onHeaderRefreshComplete or
 * onFooterRefreshComplete, and setLastUpdateNotice can leave text in the footer after a load-more.
 */
package com.evterio.neimeng.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表的下拉刷新 / 上拉加载布局：列表在顶部时下拉超过阈值刷新，在底部时上拉超过阈值加载更多
 */
public class PullToRefreshView extends LinearLayout {
    private static final int PULL_HEADER = 1;
    private static final int PULL_FOOTER = 2;
    private TextView mHeader;
    private TextView mFooter;
    private View mContent;
    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterRefreshListener mFooterListener;
    private CharSequence mNotice;
    /**
     * Scaled touch slop: the distance a finger must move before it counts as a drag.
     */
    private final int mTouchSlop;
    /**
     * 60dp in pixels: at density 3 this is 180 px, and each bar's minimum height is two-thirds of
     * it, 120 px.
     */
    private final int mThreshold;
    private float mDownY;
    /**
     * 0 while no pull is active, otherwise PULL_HEADER or PULL_FOOTER; it is set at most once per
     * gesture.
     */
    private int mPull;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list must be the first child in the layout; it is read before the bars are added.
        mContent = getChildAt(0);
        mHeader = makeBar("正在刷新...");
        mFooter = makeBar("正在加载...");
        // Header at index 0 sits above the list; the footer is appended below it.
        addView(mHeader, 0);
        addView(mFooter);
        // The list takes the room that the bars leave.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // Zero height with weight 1 gives the list whatever height the visible bars leave.
        lp.height = 0;
        lp.weight = 1;
    }

    private TextView makeBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setText(text);
        bar.setGravity(Gravity.CENTER);
        bar.setMinHeight(mThreshold * 2 / 3);
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new touch records its start point and clears any earlier pull.
            mDownY = ev.getY();
            mPull = 0;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkPull(ev.getY() - mDownY);
        }
        // Once a pull is detected, returning true takes the rest of the gesture away from the
        // list.
        return mPull != 0;
    }

    /** A pull starts when the list can't scroll further the way the finger moves. */
    private void checkPull(float dy) {
        // Direction is locked once chosen, for the rest of the gesture.
        if (mPull != 0) {
            return;
        }
        // canScrollVertically(-1) false means the list is at its top. With a 24px slop, a 30px
        // downward drag at the top with a header listener starts a header pull.
        if (dy > mTouchSlop && mHeaderListener != null && !mContent.canScrollVertically(-1)) {
            mPull = PULL_HEADER;
        } else if (-dy > mTouchSlop && mFooterListener != null && !mContent.canScrollVertically(1)) {
            mPull = PULL_FOOTER;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // dy is measured from the start point recorded when the touch began.
        float dy = ev.getY() - mDownY;
        if (action == MotionEvent.ACTION_MOVE) {
            checkPull(dy);
        } else if (action == MotionEvent.ACTION_UP) {
            // The release must pass the threshold as well as the slop; a 100px pull against a
            // 180px threshold does nothing.
            if (mPull == PULL_HEADER && dy > mThreshold) {
                mHeader.setVisibility(VISIBLE);
                mHeaderListener.onHeaderRefresh(this);
            } else if (mPull == PULL_FOOTER && -dy > mThreshold) {
                // Text is reset because the footer may still show a notice from an earlier load.
                mFooter.setText("正在加载...");
                mFooter.setVisibility(VISIBLE);
                mFooterListener.onFooterRefresh(this);
            }
            // Cleared on every release, whether or not a refresh started.
            mPull = 0;
        }
        // Returning true keeps this view receiving the gesture's remaining events.
        return true;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mFooterListener = listener;
    }

    /** The notice stays under the list once a load-more ends, until the next header refresh. */
    public void setLastUpdateNotice(CharSequence notice) {
        // Only stored; it is shown when onFooterRefreshComplete runs.
        mNotice = notice;
    }

    public void onHeaderRefreshComplete() {
        // A header refresh clears any notice and hides both bars.
        mNotice = null;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        if (mNotice != null) {
            mFooter.setText(mNotice);
        }
        // With a notice the footer stays visible and shows it; without one it hides.
        mFooter.setVisibility(mNotice != null ? VISIBLE : GONE);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
