package com.evterio.neimeng.ui.fragment.shortvideo;

import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;

import java.util.ArrayList;

/**
 * 短视频详情：列表中 position 处的视频，由 ShortVideoDetailFragment 播放。
 * It is that page itself (not a container), so the page's close pops it off the stack it was
 * started on.
 */
public class VideoDetailFragment extends ShortVideoDetailFragment {

    public static VideoDetailFragment newInstance(ArrayList<ShortVideoInfo> list, int position) {
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(ShortVideoDetailFragment.newInstance(list.get(position)).getArguments());
        return fragment;
    }
}
