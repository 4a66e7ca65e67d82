/*
 * Lets a view register a listener that is given the view, its new width and height, and its old
 * width and height.
 */
package com.evterio.shortvideo.quview;

import android.view.View;

public interface SizeChangedNotifier {

    void setOnSizeChangedListener(Listener listener);

    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }

}
