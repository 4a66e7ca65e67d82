/*
 * A black full-screen pager of images that scales itself in from, and back out to, the on-screen
 * rectangle of the current thumbnail. setData must run before either animation, because
 * pivotToBounds reads the list given there. The scale-down animation removes the view from its
 * parent when it ends. mShow is set when an animation starts, and it decides whether the back key
 * is taken.
 */
package com.evterio.neimeng.utls.imageShower;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evterio.neimeng.utls.ImageBinder;

import java.util.List;

/**
 * 全屏图片预览：左右滑动的图片页，显示时从图片区域放大到全屏，隐藏（或按返回键）时缩小回去并移除自己
 */
public class PreviewLayout extends FrameLayout {
    private static final int DURATION = 300;
    private ViewPager mPager;
    private List<ThumbViewInfo> mInfoList;
    /**
     * True from the start of the scale-up until the start of the scale-down; read by
     * dispatchKeyEvent and isShow.
     */
    private boolean mShow;
    /**
     * Ratios of the current thumbnail's size to the screen, refreshed by pivotToBounds before each
     * animation.
     */
    private float mBoundsScaleX, mBoundsScaleY;

    public PreviewLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    /** 返回键收起预览 */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mShow) {
            // Both the down and the up event are consumed, but hide is called only on up, so one
            // press triggers one hide.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ImageShowerUtil.hide();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setData(final List<ThumbViewInfo> infoList, int index) {
        mInfoList = infoList;
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                ImageBinder.loadImage(container.getContext(), infoList.get(position).getUrl(), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // false jumps straight to the start page without a scroll animation.
        mPager.setCurrentItem(index, false);
    }

    public boolean isShow() {
        return mShow;
    }

    public void startScaleUpAnimation() {
        mShow = true;
        pivotToBounds();
        setScaleX(mBoundsScaleX);
        setScaleY(mBoundsScaleY);
        animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public void startScaleDownAnimation() {
        mShow = false;
        // Recomputed here because the user may have paged away, so the view shrinks back into the
        // bounds of the page now shown.
        pivotToBounds();
        animate().scaleX(mBoundsScaleX).scaleY(mBoundsScaleY).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) getParent();
                        if (parent != null) {
                            parent.removeView(PreviewLayout.this);
                        }
                    }
                }).start();
    }

    /** 缩放中心对准当前图片的区域，并算出该区域与全屏之比 */
    private void pivotToBounds() {
        Rect bounds = mInfoList.get(mPager.getCurrentItem()).getBounds();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        setPivotX(bounds.centerX());
        setPivotY(bounds.centerY());
        // For example, a 270×270 thumbnail on a 1080×1920 screen gives 0.25 and about 0.14, so the
        // scaled view has the thumbnail's size. bounds is read as screen pixels and used as the
        // pivot directly.
        mBoundsScaleX = bounds.width() / (float) dm.widthPixels;
        mBoundsScaleY = bounds.height() / (float) dm.heightPixels;
    }
}
