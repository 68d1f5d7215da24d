package com.draletro.beauty.uimodule.fragment;

import android.os.Bundle;

/**
 * Receives a finished child's request code, result code, launch arguments and result data.
 */
public interface FragmentResultListener {

    /** call when fragment ask for parent result */
    void onFragmentResult(int reqCode, int resultCode,
                          Bundle requestParams, Bundle resultData);

}
