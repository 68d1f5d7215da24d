/*
 * Base for chained request stages: each is both a loader and a callback, and keeps the next stage
 * plus the callback to report to. The result hooks do nothing by default.
 */
package com.draletro.beauty.posture.request;

import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureConfig;

public abstract class PostureRequestBase implements PostureListener, PostureCallback {
    protected PostureListener next;
    protected PostureCallback listener;

    public void setNext(PostureRequestBase filter) {
        this.next = filter;
    }

    public void setListener(PostureCallback listener) {
        this.listener = listener;
    }


    @Override
    public void load(PostureCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(PostureConfig config) {

    }

    @Override
    public void onFailure(int code) {

    }

}
