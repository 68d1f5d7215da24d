/*
 * Common front for share targets. Each public share method registers this object's callback with
 * the ShareDispatcher singleton, then either reports unavailability or calls the subclass's
 * do-hook. The two image methods first reject null arguments. Subclasses report outcomes through
 * ShareDispatcher, which forwards them to whichever callback was registered last. Without a
 * supplied callback, a no-op one stands in and absorbs every outcome.
 */
package com.lemon.share;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public abstract class ShareBase implements ShareApi {
    private String cachedPath;
    private ShareCallback callback;
    /**
     * Field initialisers run before constructor bodies, so the no-argument constructor can assign
     * this. Because the dispatcher holds callbacks only weakly, these fields keep the callback
     * reachable while this object lives.
     */
    private ShareCallback noopCallback = new ShareCallback() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onUnavailable() {

        }
    };

    public ShareBase(@NonNull ShareCallback callback) {
        super();
        this.callback = callback;

    }

    public ShareBase() {
        super();
        callback = noopCallback;
    }

    @Override
    public final void shareImage(@NonNull String filePath, @NonNull Bitmap thumb, String title, String summary) {
        // These checks enforce @NonNull at runtime, since the annotation itself is not enforced,
        // and they throw before any callback is registered.
        if (filePath == null) {
            throw new IllegalArgumentException("filePath cann't be null!");
        }
        if (thumb == null) {
            throw new IllegalArgumentException("thumb cann't be null!");
        }
        // Registering first means the unavailability notice and any outcome from the hook reach
        // this object's callback; a share started later on another ShareBase replaces it.
        ShareDispatcher.getInstance().setCallback(callback);
        if (!isAvailable()) {
            // Here the callback is told directly, whereas the other share methods route
            // unavailability through the dispatcher, which forwards to the same callback just
            // registered.
            callback.onUnavailable();
        } else {
            doShareImage(filePath, thumb, title, summary);
        }
    }

    protected abstract void doShareImage(String filePath, Bitmap thumb, String title, String summary);

    @Override
    public final void shareImageWithThumb(@NonNull String filePath, String text, Bitmap thumb, String filename, String summary) {
        if (filePath == null) {
            throw new IllegalArgumentException("filePath cann't be null!");
        }
        ShareDispatcher.getInstance().setCallback(callback);
        if (!isAvailable()) {
            ShareDispatcher.getInstance().onUnavailable();
        } else {
            doShareImageWithThumb(filePath, text, thumb, filename, summary);
        }
    }

    protected abstract void doShareImageWithThumb(String filePath, String text, Bitmap thumb,String filename, String summary);

    @Override
    public void shareWebPage(String url, String title, String summary, String imagePath, boolean isSquare) {
        ShareDispatcher.getInstance().setCallback(callback);
        if (!isAvailable()) {
            ShareDispatcher.getInstance().onUnavailable();
        } else {
            doShareWebPage(url, title, summary, imagePath, isSquare);
        }

    }

    protected abstract void doShareWebPage(String url, String title, String summary, String imagePath, boolean isSquare);

}
