/*
 * Pairs the fragment class to show with the Bundle of arguments meant for it.
 */
package com.draletro.beauty.uimodule.request;

import android.os.Bundle;

import com.draletro.beauty.uimodule.fragment.FragmentHost;

public interface PromptConfig {
    Class<? extends FragmentHost> getFragmentClass();

    Bundle getParams();

}
