/*
 * Plays one video URL full screen on a TextureView. onCreateView remembers the activity's
 * requested orientation, switches to landscape when asked and waits for the surface. Once the
 * surface exists, onSurfaceTextureAvailable builds a MediaPlayer on it and prepares it
 * asynchronously, and onPrepared starts playback. The player is released when the surface is
 * destroyed or the view goes away, and onDestroyView restores the old orientation.
 */
package com.evterio.neimeng.ui.fragment.home;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.evterio.neimeng.R;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 网页里的视频：在 TextureView 上用 MediaPlayer 播放；LANDSCAPE 时横屏，关闭后恢复原来的方向
 */
public class VideoDetailFragment extends SupportFragment implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener {
    private static final String TAG = "VideoDetailFragment";
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    private static final String URL = "url";
    private static final String ORIENTATION = "orientation";
    private MediaPlayer mMediaPlayer;
    /**
     * The requested orientation from before this page opened, put back in onDestroyView.
     */
    private int mOldOrientation;

    /** index 是视频在网页中的序号；这里只播放一个地址，用不到它 */
    public static VideoDetailFragment newInstance(String url, int orientation, int index) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putInt(ORIENTATION, orientation);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_video, container, false);
        mOldOrientation = _mActivity.getRequestedOrientation();
        // PORTRAIT, or any value other than LANDSCAPE, leaves the orientation as it was.
        if (getArguments().getInt(ORIENTATION) == LANDSCAPE) {
            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        ((TextureView) view.findViewById(R.id.surface)).setSurfaceTextureListener(this);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });
        return view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // Created here rather than in onCreateView because setSurface needs the TextureView's
            // SurfaceTexture.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(getArguments().getString(URL));
            mMediaPlayer.setSurface(new Surface(surface));
            mMediaPlayer.setOnPreparedListener(this);
            // prepareAsync returns at once, and playback waits for onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Errors thrown during setup are only logged; the page stays open without playback.
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseMediaPlayer();
        // Returning true tells TextureView to release the SurfaceTexture itself now that no player
        // draws to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onDestroyView() {
        // This may run after onSurfaceTextureDestroyed; the null check in releaseMediaPlayer makes
        // the second release do nothing.
        releaseMediaPlayer();
        _mActivity.setRequestedOrientation(mOldOrientation);
        super.onDestroyView();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
