// Stand-in for the unserved Fragmentation library's SupportFragment: start/pop on the activity's
// stack, child root fragments shown and hidden, and a lazy hook on the first show.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

public class SupportFragment extends Fragment {
    protected SupportActivity _mActivity;
    private boolean mLazyDone;
    private Bundle mSavedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedState = savedInstanceState;
        dispatchShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            dispatchShown();
        }
    }

    /** Runs onLazyInitView once, when this fragment and all its parents are first shown. */
    private void dispatchShown() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden() || f.getView() == null) {
                return;
            }
        }
        if (!mLazyDone) {
            mLazyDone = true;
            onLazyInitView(mSavedState);
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).dispatchShown();
            }
        }
    }

    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    /** true when the back key is consumed here; false lets the activity pop or finish. */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Adds the fragment over the activity's top fragment, in its container, and hides that one. */
    public void start(SupportFragment toFragment) {
        FragmentManager fm = _mActivity.getSupportFragmentManager();
        SupportFragment top = SupportActivity.topOf(fm);
        String tag = toFragment.getClass().getName();
        fm.beginTransaction().add(top.getId(), toFragment, tag).hide(top)
                .addToBackStack(tag).commitAllowingStateLoss();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getChildFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().show(showFragment).hide(hideFragment).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** The last shown fragment of the manager this fragment is in. */
    public SupportFragment getTopFragment() {
        return SupportActivity.topOf(getFragmentManager());
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_mActivity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
