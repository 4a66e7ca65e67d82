// Stand-in for the unserved Fragmentation library's SupportActivity: one fragment stack on
// support-v4's FragmentManager, with the back key going to the top fragment first.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Asks the shown fragments, innermost first; else pops the stack; else onBackPressedSupport. */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (dispatchBack(fm)) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            onBackPressedSupport();
        }
    }

    public void onBackPressedSupport() {
        finish();
    }

    private static boolean dispatchBack(FragmentManager fm) {
        SupportFragment top = topOf(fm);
        return top != null && (dispatchBack(top.getChildFragmentManager()) || top.onBackPressedSupport());
    }

    /** The last added SupportFragment of fm that is shown, or null. */
    static SupportFragment topOf(FragmentManager fm) {
        java.util.List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof SupportFragment && !f.isHidden() && f.getUserVisibleHint()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }
}
