package com.draletro.beauty.uimodule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draletro.beauty.uimodule.request.PromptConfig;

/**
 * Lets a fragment ask its host to start another fragment, with an optional result callback.
 */
public interface FragmentLauncher {

    /** request parent Activity or Fragment to start an Fragment */
    void startFragmentForResult(FragmentResultCallback cb, int reqCode,
                                Class<? extends FragmentHost> fragmentClz, Bundle args);

    /** request parent Activity or Fragment to start an Fragment */
    void startFragmentForResult(FragmentResultCallback cb, int reqCode, PromptConfig request);

    /** request parent Activity or Fragment to start an Fragment */
    void startFragment(FragmentResultCallback cb, Fragment fragment);
}
