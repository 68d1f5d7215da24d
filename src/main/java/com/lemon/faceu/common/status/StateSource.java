/*
 * Declares state codes from STATE_INVALID -1 to STATE_FINISHED 4, a change callback, and the
 * queries plus stop that a playable source provides.
 */
package com.lemon.faceu.common.status;

public interface StateSource {
    int STATE_INVALID = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    int STATE_FINISHED = 4;

    interface StateListener {
        void onStateChanged();
    }


    boolean isPlaying();

    boolean isPrepared();

    int getProgress();

    boolean isLooping();

    int getType();

    void stop();
}
