/*
 * A stage that starts loading a posture config and reports the outcome to the given callback.
 */
package com.draletro.beauty.posture.request;

import com.draletro.beauty.posture.PostureCallback;

public interface PostureListener {
    void load(PostureCallback listener);
}
