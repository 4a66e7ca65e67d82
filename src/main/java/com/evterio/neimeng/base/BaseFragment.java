package com.evterio.neimeng.base;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 页面基类
 */
public class BaseFragment extends SupportFragment {
}
