/*
 * One preview page's data, filled in two steps: the URL at construction and the on-screen
 * rectangle later through setBounds.
 */
package com.evterio.neimeng.utls.imageShower;

import android.graphics.Rect;

/**
 * 预览中的一张图：地址，以及放大动画开始（缩小动画结束）时所在的屏幕区域。index 是它在列表中的
 * 序号（预览按列表顺序排页，不另存）
 */
public class ThumbViewInfo {
    private String url;
    /**
     * Null until setBounds is called; PreviewLayout reads it when animating.
     */
    private Rect bounds;

    public ThumbViewInfo(String url, int index) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
