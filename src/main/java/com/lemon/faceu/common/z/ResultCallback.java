/*
 * Declares a single-method callback that passes one string result to whoever implements it.
 */
package com.lemon.faceu.common.z;

public interface ResultCallback {
    void onResult(String result);
}
