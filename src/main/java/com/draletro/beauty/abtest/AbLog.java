/*
 * Sends A/B module debug messages to the shared logger under one tag.
 */
package com.draletro.beauty.abtest;

import com.lemon.faceu.sdk.utils.Logger;

class AbLog {

    private static final String TAG = "AbLib";

    static void debug(String msg) {
        Logger.d(TAG, msg);
    }

}
