package com.draletro.beauty.uimodule.fragment;

import android.os.Bundle;

/**
 * Host side of a finished fragment: its request code, result code, result data and arguments,
 * plus the tips a hosted fragment asks for.
 */
public interface FragmentCallbacks extends TipsCallbacks {
    /**
     * The host gets the result data and the request's arguments together, so it can tell requests
     * apart.
     */
    void onFragmentFinish(int requestCode, int resultCode, Bundle backData, Bundle arguments);
}
