package com.draletro.beauty.uimodule.fragment;

/**
 * Tells a host when its single child is attached or detached, so it can switch its own visibility.
 */
public interface ChildFragmentListener {

    /** call when child fragment finished */
    void onChildDetached();

    /** call when child fragment attached */
    void onChildAttached(FragmentHost child);
}
