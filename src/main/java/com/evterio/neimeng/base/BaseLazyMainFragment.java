/*
 * Base for main pages that build their content lazily and close the activity on a double back
 * press; Fragmentation's first-show callback is forwarded to initLazyView.
 */
package com.evterio.neimeng.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

/**
 * 懒加载页面基类：第一次显示时调用 initLazyView；返回键按两次退出
 */
public abstract class BaseLazyMainFragment extends BaseFragment {
    private static final long WAIT_TIME = 2000L;
    private long touchTime = 0;

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initLazyView(savedInstanceState);
    }

    protected abstract void initLazyView(@Nullable Bundle savedInstanceState);

    @Override
    public boolean onBackPressedSupport() {
        // Presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms only restart the wait.
        // Returning true stops the default back handling.
        if (System.currentTimeMillis() - touchTime < WAIT_TIME) {
            _mActivity.finish();
        } else {
            touchTime = System.currentTimeMillis();
            Toast.makeText(_mActivity, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
