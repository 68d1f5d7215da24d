/*
 * No-op PostureListener whose load ignores the callback and never calls onSuccess or onFailure.
 */
package com.draletro.beauty.posture;

public class EmptyPostureListener implements com.draletro.beauty.posture.request.PostureListener {

    @Override
    public void load(PostureCallback callback) {
    }

}
