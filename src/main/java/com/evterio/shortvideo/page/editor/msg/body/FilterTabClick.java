/*
 * Message body carrying the index of a clicked filter tab; the two constants name index 0 as the
 * color filter tab and index 1 as the animation filter tab.
 */
package com.evterio.shortvideo.page.editor.msg.body;

public class FilterTabClick {

    public static final int POSITION_COLOR_FILTER = 0;
    public static final int POSITION_ANIMATION_FILTER = 1;

    private int position;

    public FilterTabClick(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }
}
