/*
 * Outcomes of one share attempt; ShareDispatcher forwards each to the currently registered
 * callback.
 */
package com.lemon.share;

public interface ShareCallback {
    void onSuccess();
    void onError(@ShareConstants.ErrorType int errorCode, String errorMessage);
    void onCancel();
    void onUnavailable();
}
