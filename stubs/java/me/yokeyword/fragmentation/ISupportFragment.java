// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which no registry serves:
// only the members this project calls, doing real fragment transactions on the support FragmentManager.
package me.yokeyword.fragmentation;

/** A fragment that Fragmentation can load, start and pop. */
public interface ISupportFragment {

    /** Back pressed while this fragment is on top; true when it handled it. */
    boolean onBackPressedSupport();
}
