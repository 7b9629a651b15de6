// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves:
// the fragment transactions behind SupportActivity and SupportFragment, on the support FragmentManager.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/** Every fragment is added under its class name, as tag and as back stack entry. */
final class Transactions {

    private Transactions() {
    }

    /** Adds the root fragment of a container; it counts as the first back stack entry. */
    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        String name = fragment.getClass().getName();
        commit(fm.beginTransaction().add(containerId, fragment, name).addToBackStack(name));
    }

    /** Adds to in the container of from and hides from, so back shows from again. */
    static void start(FragmentManager fm, Fragment from, ISupportFragment to) {
        Fragment fragment = (Fragment) to;
        String name = fragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(from.getId(), fragment, name);
        commit(ft.hide(from).addToBackStack(name));
    }

    /** Adds side-by-side roots (no back stack); only the one at showPosition is shown. */
    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... to) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < to.length; i++) {
            Fragment fragment = (Fragment) to[i];
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) ft.hide(fragment);
        }
        commit(ft);
    }

    static void showHide(FragmentManager fm, ISupportFragment show) {
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment != show) ft.hide(fragment);
        }
        commit(ft.show((Fragment) show));
    }

    /** The fragment on top: the last added one that is not hidden. */
    static Fragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment instanceof ISupportFragment) {
                return fragment;
            }
        }
        return null;
    }

    static void pop(FragmentManager fm) {
        try {
            fm.popBackStackImmediate();
        } catch (IllegalStateException e) {
            handle(e);
        }
    }

    /** Pops every fragment above the last one of that class, and that one too when include is set. */
    static void popTo(FragmentManager fm, Class<?> target, boolean include) {
        try {
            fm.popBackStackImmediate(target.getName(), include ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } catch (IllegalStateException e) {
            handle(e);
        }
    }

    private static void commit(FragmentTransaction ft) {
        try {
            ft.commit();
        } catch (IllegalStateException e) {
            handle(e);
        }
    }

    private static void handle(IllegalStateException e) {
        ExceptionHandler handler = Fragmentation.getDefault().getHandler();
        if (handler == null) throw e;
        handler.onException(e);
    }
}
