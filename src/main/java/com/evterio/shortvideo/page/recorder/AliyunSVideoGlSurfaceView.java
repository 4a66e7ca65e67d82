/*
 * GLSurfaceView that remembers the renderer given to setRenderer and passes window visibility
 * changes to the base class only after that renderer is set.
 */
package com.evterio.shortvideo.page.recorder;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class AliyunSVideoGlSurfaceView extends GLSurfaceView {
    private static final String TAG = AliyunSVideoGlSurfaceView.class.getName();
    private Renderer mRenderer;

    public AliyunSVideoGlSurfaceView(Context context) {
        super(context);
    }

    public AliyunSVideoGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Before setRenderer has run, visibility changes are dropped, so the base class never sees
        // them for a view without a renderer.
        if (mRenderer != null) {
            super.onWindowVisibilityChanged(visibility);
            Log.d(TAG, "onWindowVisibilityChanged");
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Stored only after the base call has returned, so the visibility check starts passing
        // once setup has gone through.
        mRenderer = renderer;
        Log.d(TAG, "setRender");
    }
}
