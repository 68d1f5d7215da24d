/*
 * Callback for the outcome of a save, with error code and report data.
 */
package com.draletro.beauty.decorate;

public interface SaveResultListener {

    void onSaveSuccess();

    void onSaveError(int errCode, String errMessage, String reportJson);
}
