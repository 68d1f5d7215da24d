/*
 * Runs a background thread with its own Looper that passes camera preview frames to an event-bus
 * subscriber and reports the outcome. Callers start the thread, then call getHandler, which blocks
 * until run has created the decode handler. They send decode messages (the frame bytes in obj,
 * width and height in arg1 and arg2) and receive decode_succeeded with the result, or
 * decode_failed, on the handler given to the constructor.
 */
package com.draletro.beauty.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.event.ScanBitmapEvent;
import com.lemon.faceu.sdk.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread {
    /**
     * Counted down once in run, after decodeHandler is assigned, so getHandler cannot return
     * before the handler exists.
     */
    final CountDownLatch initLatch;
    Handler decodeHandler;
    Handler resultHandler;

    public DecodeThread(Handler handler) {
        resultHandler = handler;
        initLatch = new CountDownLatch(1);
    }

    /**
     * Blocks the caller until run has prepared the Looper; an interrupt ends the wait early, and
     * the field may then still be null.
     */
    public Handler getHandler() {
        try {
            initLatch.await();
        } catch (InterruptedException ie) {
        }
        return decodeHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so the handler binds to this thread's looper, not the
        // caller's.
        decodeHandler = new DecodeHandler(this);
        initLatch.countDown();
        Looper.loop();
    }

    static class DecodeHandler extends Handler {

        /**
         * Held weakly so the handler does not keep the thread object alive; if that object is
         * gone, results are dropped.
         */
        WeakReference<DecodeThread> threadRef;
        boolean                     running;

        public DecodeHandler(DecodeThread thread) {
            running = true;
            threadRef = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            // After a quit, decode messages still queued are ignored.
            if ( !running ) {
                return;
            }

            switch (msg.what) {
                case R.id.decode:
                    decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                    break;
                case R.id.quit:
                    running = false;
                    getLooper().quit();
                    break;
            }
        }

        void decodeFrame(byte[] data, int previewWidth, int previewHeight) {
            ScanBitmapEvent evt = new ScanBitmapEvent();
            evt.data = data;
            evt.width = previewWidth;
            evt.height = previewHeight;

            EventBus.getInstance().publish(evt);

            Handler target = null;
            if (threadRef.get() != null) {
                target = threadRef.get().resultHandler;
            }

            // evt.result is read right after publish; a non-null value counts as success.
            if (evt.result != null) {
                if (target != null) {
                    Message.obtain(target, R.id.decode_succeeded,
                        evt.result).sendToTarget();
                }
            } else if (target != null) {
                Message.obtain(target, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
