/*
 * Horizontal bar of tabs, each added by addItem with equal width. Every tab shares one click
 * listener that finds the tab's position from its index among the children. setCurrentItem moves
 * the selected state without notifying anyone. Clicks then tell the listener whether a tab was
 * reselected or changed.
 */
package com.evterio.neimeng.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航栏：一行等宽的 BottomBarTab，点击切换选中项
 */
public class BottomBar extends LinearLayout {
    private int mCurrentPosition = 0;
    private OnTabSelectedListener mListener;

    /**
     * indexOfChild works because every tab is a direct child, so addItem order is tab position.
     */
    private final OnClickListener mTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            // The old position is read before setCurrentItem overwrites it.
            int prePosition = mCurrentPosition;
            setCurrentItem(position);
            if (mListener == null) {
                return;
            }
            // Clicking the current tab gives only onTabReselected. With tab 0 current, clicking
            // tab 2 calls onTabSelected(2, 0) and then onTabUnselected(0).
            if (position == prePosition) {
                mListener.onTabReselected(position);
            } else {
                mListener.onTabSelected(position, prePosition);
                mListener.onTabUnselected(prePosition);
            }
        }
    };

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(BottomBarTab tab) {
        // Before addView, getChildCount() is the new tab's index, so it starts selected only when
        // that equals mCurrentPosition: with the default 0, the first tab added.
        tab.setSelected(getChildCount() == mCurrentPosition);
        tab.setOnClickListener(mTabClick);
        // Zero width with weight 1 splits the bar's width equally among the tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    /** Marks the tab at position selected, without calling the listener. */
    public void setCurrentItem(int position) {
        mCurrentPosition = position;
        // An out-of-range position is still stored, but no tab shows as selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
