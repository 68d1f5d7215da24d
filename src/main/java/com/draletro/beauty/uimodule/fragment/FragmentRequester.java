package com.draletro.beauty.uimodule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draletro.beauty.uimodule.request.PromptConfig;

/**
 * Lets a child fragment ask its host to open a fragment or a prompt.
 */
public interface FragmentRequester {
    /**
     * from is the asking child fragment; reqCode tags the request.
     */
    void requestFragment(FuChildFragment from, int reqCode, Class<? extends FragmentHost> hostClass, Bundle args);

    void requestPrompt(FuChildFragment from, int reqCode, PromptConfig config);

    /**
     * Opens an already made fragment instance rather than a class.
     */
    void requestFragmentInstance(FuChildFragment from, Fragment hostFragment);
}
