// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves:
// a support Fragment that starts and pops fragments in its own container and initialises its views lazily.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SupportFragment extends Fragment implements ISupportFragment {

    private boolean lazyInitDone;
    private Bundle savedState;

    /** Starts toFragment in this fragment's container, above it. */
    public void start(ISupportFragment toFragment) {
        Transactions.start(getFragmentManager(), this, toFragment);
    }

    /** Pops to the last fragment of targetFragmentClass (and it too when includeTargetFragment). */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        Transactions.popTo(getFragmentManager(), targetFragmentClass, includeTargetFragment);
    }

    /** Pops to the last fragment of targetFragmentClass, then starts toFragment above what is left. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        Transactions.popTo(fm, targetFragmentClass, includeTargetFragment);
        Transactions.start(fm, Transactions.top(fm), toFragment);
    }

    /** Adds the child fragments to containerId, showing the one at showPosition and hiding the rest. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        Transactions.loadMultipleRoot(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows that child fragment and hides the other children. */
    public void showHideFragment(ISupportFragment showFragment) {
        Transactions.showHide(getChildFragmentManager(), showFragment);
    }

    /** Pops this fragment's stack: this fragment, when it is on top. */
    public void pop() {
        Transactions.pop(getFragmentManager());
    }

    /** Pops the stack of this fragment's child fragments. */
    public void popChild() {
        Transactions.pop(getChildFragmentManager());
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) lazyInit();
    }

    /** Runs once, when the fragment is first resumed and shown. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    private void lazyInit() {
        if (!lazyInitDone && !isHidden() && getUserVisibleHint()) {
            lazyInitDone = true;
            onLazyInitView(savedState);
        }
    }

    protected void hideSoftInput() {
        View view = getView();
        if (view == null || getContext() == null) return;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
