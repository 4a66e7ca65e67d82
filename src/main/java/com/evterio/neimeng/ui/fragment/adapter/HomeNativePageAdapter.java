/*
 * Supplies the home page's channel pager: one page per channel, titled with the channel name.
 * Pages are built on demand from a private copy of the list, so later changes to the caller's list
 * show up only through a new adapter.
 */
package com.evterio.neimeng.ui.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.entity.ChannelItem;
import com.evterio.neimeng.ui.fragment.home.LiveTabFragment;
import com.evterio.neimeng.ui.fragment.nativeHome.ChannelPageFragment;

import java.util.ArrayList;

/**
 * 首页频道页：每个频道一页，标题是频道名。直播频道是直播列表，其它频道是服务器上该频道的 H5 列表页
 * （地址带频道 id 和首页配置）。
 */
public class HomeNativePageAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ChannelItem> mList;
    private String mConfig;

    public HomeNativePageAdapter(FragmentManager fm, ArrayList<ChannelItem> list, String newsConfig, String lunboConfig,
                                 String noticeConfig, String behaviorConfig, String specialConfig) {
        super(fm);
        // 调用方之后会改动自己的列表，这里留一份副本
        mList = new ArrayList<>(list);
        // The five config values are joined once as extra query parameters and appended after the
        // id in every web page URL.
        mConfig = "&mainNews=" + newsConfig + "&lunbo=" + lunboConfig + "&notice=" + noticeConfig
                + "&behaviorNews=" + behaviorConfig + "&special=" + specialConfig;
    }

    @Override
    public Fragment getItem(int position) {
        ChannelItem item = mList.get(position);
        // The live channel is recognised only by this exact url value and gets the native live
        // list instead of a web page.
        if ("live_list.html".equals(item.getUrl())) {
            return LiveTabFragment.newInstance("home");
        }
        // For example, url "news_list.html" with id "7" gives SERVER +
        // "h5/news_list.html?id=7&mainNews=...&special=...".
        return ChannelPageFragment.newInstance(Consts.SERVER + "h5/" + item.getUrl() + "?id=" + item.getId() + mConfig);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position).getName();
    }
}
