/*
 * Process-wide relay for share outcomes. ShareBase registers the current callback before each
 * share, and share implementations report onSuccess, onError, onCancel or onUnavailable here. Each
 * report is forwarded to that callback if it is still reachable. Only one callback is held at a
 * time, and only weakly.
 */
package com.lemon.share;

import java.lang.ref.WeakReference;

public class ShareDispatcher implements ShareCallback{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile  ShareDispatcher instance;
    /**
     * A weak reference does not keep the callback alive; once nothing else holds it, events are
     * silently discarded.
     */
    private WeakReference<ShareCallback> callbackRef;

    private ShareDispatcher(){
        super();
    }

    public static ShareDispatcher getInstance() {
        if (instance == null) {
            synchronized (ShareDispatcher.class){
                if (instance == null) {
                    instance = new ShareDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; passing null creates a reference whose get returns null, so
     * later events are dropped.
     */
    public void setCallback(ShareCallback callback) {
        this.callbackRef = new WeakReference<ShareCallback>(callback);
    }

    @Override
    public void onSuccess() {
        ShareCallback callback = getCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        ShareCallback callback = getCallback();
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public void onCancel() {
        ShareCallback callback = getCallback();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onUnavailable() {
        ShareCallback callback = getCallback();
        if (callback != null) {
            callback.onUnavailable();
        }
    }

    /**
     * Returns null before the first setCallback, after clearCallback, and once the callback has
     * been garbage-collected.
     */
    private ShareCallback getCallback() {
        if (callbackRef != null ) {
            return callbackRef.get();
        }
        return null;
    }


    public void clearCallback() {
        this.callbackRef = null;
    }
}
