package com.draletro.beauty.uimodule.fragment;

import android.os.Bundle;

/**
 * Called once with the result of a fragment started for a result.
 */
public interface FragmentResultCallback {
    /**
     * Carries the request's own parameters next to the result, so one callback can serve several
     * reqCodes.
     */
    void onFragmentResult(int reqCode, int resultCode, Bundle requestParams, Bundle resultData);
}
