/*
 * Result callback for a posture config load: onSuccess delivers a PostureConfig and onFailure
 * delivers an int state.
 */
package com.draletro.beauty.posture;

public interface PostureCallback {
    void onSuccess(PostureConfig config);
    void onFailure(int state);
}
