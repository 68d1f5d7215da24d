/*
 * Delivers state-change notifications to a StateListener on the main thread, and answers every
 * StateSource query with a fixed value: not playing, not prepared, not looping, progress 0 and
 * type 0.
 */
package com.draletro.beauty.callback2;

import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.status.StateSource;

/***
 * 在主线程通知状态更新的辅助类
 */
public class MainThreadNotifier implements StateSource {

    public MainThreadNotifier() {
        // Binding to the main looper makes each posted notification run on the UI thread,
        // whichever thread calls notifyListener.
        handler = new Handler(Looper.getMainLooper());
    }

    Handler handler;
    StateListener listener;

    /**
     * The listener is read when the posted task runs, not when it is posted, so a listener cleared
     * in between gets no call.
     */
    void notifyListener() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)  {
                    listener.onStateChanged();
                }
            }
        });
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public int getType() {
        return 0;
    }
}
