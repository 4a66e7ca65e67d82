/*
 * Shows a list of image URLs in a full-screen preview layered over the activity's content view,
 * and lets any caller close it or ask whether it is showing. The constructor reads the screen size
 * and content container once, and show() builds one ThumbViewInfo per URL, hands the list to a new
 * PreviewLayout, starts its scale-up animation and adds it to the container. The preview is held
 * in a static field, so the static hide() and isVisible() reach the most recently shown layout
 * without an instance.
 */
package com.evterio.neimeng.utls.imageShower;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageShowerUtil {
    private FrameLayout mContentContainer;// 界面内容容器
    private Activity mActivity;
    /**
     * Static, so only the layout from the latest show() call is tracked; hide() clears it.
     */
    private static PreviewLayout mPreviewLayout;
    private List<ThumbViewInfo> mThumbViewInfoList;
    // 屏幕的宽高
    private int screenWidth;
    private int screenHeight;

    public ImageShowerUtil(Activity activity) {
        // 初始化界面内容容器
        mThumbViewInfoList = new ArrayList<>();
        mActivity = activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        mContentContainer = (FrameLayout) activity.findViewById(android.R.id.content);

    }

    public void show(List<String> urls, int thumbViewIndex) {
        for (int i = 0; i < urls.size(); i++) {
            ThumbViewInfo mInfo = new ThumbViewInfo(urls.get(i),i);
            Rect bounds = new Rect();
            int _50dp = 50;
            // Each image gets the same 100 by 100 pixel square centred on the screen, e.g. on
            // 1080x1920 it is left 490, top 910, right 590, bottom 1010.
            bounds.left = (screenWidth / 2) - _50dp;
            bounds.top = (screenHeight / 2) - _50dp;
            bounds.right = (screenWidth / 2) + _50dp;
            bounds.bottom = (screenHeight / 2) + _50dp;
            mInfo.setBounds(bounds);
            mThumbViewInfoList.add(mInfo);
        }
        mPreviewLayout = new PreviewLayout(mActivity);
        // An out-of-range start index falls back to the first image, e.g. with 3 URLs both 5 and
        // -1 become 0.
        mPreviewLayout.setData(mThumbViewInfoList, (thumbViewIndex >= urls.size() || thumbViewIndex < 0) ? 0 : thumbViewIndex);
        mPreviewLayout.startScaleUpAnimation();
        mContentContainer.addView(mPreviewLayout);


    }

    public static boolean hide() {
        boolean hidden = false;
        if (mPreviewLayout != null) {
            mPreviewLayout.startScaleDownAnimation();
            // The field is cleared right after the scale-down animation starts, so isVisible()
            // returns false from here on and a second hide() returns false.
            mPreviewLayout = null;
            hidden = true;
        }
        return hidden;
    }

    public static boolean isVisible() {
        return mPreviewLayout != null && mPreviewLayout.isShow();
    }
}
