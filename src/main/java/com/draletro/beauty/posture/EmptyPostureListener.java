package com.draletro.beauty.posture;

/**
 * Listener that ignores every load, so the callback is never invoked.
 */
public class EmptyPostureListener implements com.draletro.beauty.posture.listener.PostureListener {

    @Override
    public void onPostureLoaded(PostureCallback callback) {
    }

}
