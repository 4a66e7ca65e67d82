/*
 * Builds the argument bundle through ADTabFragment.newInstance with the given url and the title
 * 专题, then sets it on an instance of this subclass, so it opens as that page but keeps its own
 * type.
 */
package com.evterio.neimeng.ui.fragment.first;

import com.evterio.neimeng.ui.fragment.home.ADTabFragment;

/**
 * 专题首页（search_home.html）：带桥接的网页，标题“专题”，不带分享
 */
public class FirstTabSpecialHomeFragment extends ADTabFragment {

    public static FirstTabSpecialHomeFragment newInstance(String url) {
        FirstTabSpecialHomeFragment fragment = new FirstTabSpecialHomeFragment();
        fragment.setArguments(ADTabFragment.newInstance("", url, "专题", "").getArguments());
        return fragment;
    }
}
