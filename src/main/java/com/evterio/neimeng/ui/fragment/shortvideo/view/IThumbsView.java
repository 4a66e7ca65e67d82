/*
 * Constant settings for a floating text animation: black text of size 16, fading from alpha 1.0 to
 * 0.0 over a duration of 800.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.view;

import android.graphics.Color;

public interface IThumbsView {
    /**
     * 浮层动画参数
     */
    int TEXT_COLOR = Color.BLACK;
    int TEXT_SIZE = 16;
    String TEXT = "";
    int DURATION = 800;
    int DISTANCE = 60;
    float FROM_ALPHA = 1.0f;
    float TO_ALPHA = 0.0f;
    int FROM_Y_DELTA = 0;
    /**
     * Derived from DISTANCE, so changing DISTANCE also changes how far the text travels (0 to 60
     * by default).
     */
    int TO_Y_DELTA = DISTANCE;
}
