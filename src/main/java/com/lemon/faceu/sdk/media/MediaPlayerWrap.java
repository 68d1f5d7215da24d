package com.lemon.faceu.sdk.media;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that reports to a Callback: playback interrupted for buffering (and resumed),
 * errors, and its release.
 */
public class MediaPlayerWrap extends MediaPlayer {
    public interface Callback {
        void onInterruptChanged(boolean isInterrupted);

        void onError();

        void onReleased();
    }

    private final Callback callback;

    public MediaPlayerWrap(final Callback callback) {
        this.callback = callback;
        setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onError();
                return true;
            }
        });
        setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_BUFFERING_START) {
                    callback.onInterruptChanged(true);
                } else if (what == MEDIA_INFO_BUFFERING_END) {
                    callback.onInterruptChanged(false);
                }
                return false;
            }
        });
    }

    @Override
    public void release() {
        super.release();
        callback.onReleased();
    }
}
