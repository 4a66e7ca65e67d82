/*
 * Scrollable title row above a ViewPager. setViewPager builds one TextView tab per adapter page in
 * an inner LinearLayout and adds this strip's own page listener, which keeps the highlight in step
 * with the pager and forwards every callback to the delegate from setOnPageChangeListener. Tapping
 * a tab changes the pager page, and the highlight follows through that listener. select records
 * the index, recolors the titles, scrolls the tab toward the center and invalidates, and
 * dispatchDraw then paints the underline under mSelected. setTabBackground affects only tabs built
 * by a later setViewPager; the colors apply at once.
 */
package com.evterio.neimeng.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方可横向滚动的标签栏：每页一个标题，选中页标题和下划线用指示色
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * The scroll view's only child; its children are exactly the tabs, by page index.
     */
    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    /**
     * Receives each pager callback after the strip has handled its own part.
     */
    private ViewPager.OnPageChangeListener mDelegate;
    private int mTextColor = 0xFF666666;
    private int mIndicatorColor = 0xFFFF0000;
    /**
     * 0 means no background resource; tab backgrounds are applied only when this is nonzero.
     */
    private int mTabBackground;
    /**
     * Highlighted tab index, read by dispatchDraw for the underline and by the color setters.
     */
    private int mSelected;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegate != null) {
                mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The strip updates before the delegate hears of the new page.
            select(position);
            if (mDelegate != null) {
                mDelegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegate != null) {
                mDelegate.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to at least the strip's width.
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Removing first keeps repeated setViewPager calls on one pager from adding the listener
        // twice.
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        // Tabs are rebuilt from the adapter's current count; later adapter changes need another
        // setViewPager call.
        mTabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The final copy is captured by the click listener below.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            if (mTabBackground != 0) {
                tab.setBackgroundResource(mTabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight follows through onPageSelected in the page listener, not here.
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Highlights the pager's current page once all the tabs exist.
        select(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // Reapplies colors to the current tabs without changing the selection.
        select(mSelected);
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        select(mSelected);
    }

    public void setTabBackground(int resId) {
        // Read only while setViewPager builds tabs, so existing tabs keep their background.
        mTabBackground = resId;
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? mIndicatorColor : mTextColor);
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab sits centered: a tab at left 400 and width 100 in a 300-wide
            // strip gives 400 - (300 - 100) / 2 = 300, showing the tab from 100 to 200.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        // Forces a redraw so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The underline is drawn after the children, so it sits over the tabs.
        super.dispatchDraw(canvas);
        View tab = mTabs.getChildAt(mSelected);
        if (tab != null) {
            mIndicatorPaint.setColor(mIndicatorColor);
            int height = (int) (2 * getResources().getDisplayMetrics().density);
            // A 2dp bar along the bottom edge spanning the selected tab's left and right, measured
            // inside the tab row, so it scrolls with the tabs.
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
