// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves:
// an AppCompatActivity whose fragments are loaded, started and popped on the support FragmentManager.
package me.yokeyword.fragmentation;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Transactions.loadRoot(getSupportFragmentManager(), containerId, toFragment);
    }

    /** Starts toFragment above the fragment on top. */
    public void start(ISupportFragment toFragment) {
        Transactions.start(getSupportFragmentManager(), Transactions.top(getSupportFragmentManager()), toFragment);
    }

    /** Pops to the last fragment of targetFragmentClass (and it too when includeTargetFragment), then starts toFragment. */
    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        Transactions.popTo(getSupportFragmentManager(), targetFragmentClass, includeTargetFragment);
        start(toFragment);
    }

    public void pop() {
        Transactions.pop(getSupportFragmentManager());
    }

    /** The fragment on top gets the back press first. */
    @Override
    public void onBackPressed() {
        Fragment top = Transactions.top(getSupportFragmentManager());
        if (top instanceof ISupportFragment && ((ISupportFragment) top).onBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Pops the top fragment; with the root fragment alone left, finishes the activity. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
