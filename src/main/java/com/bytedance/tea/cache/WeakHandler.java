/*
 * Handler that forwards each message on its looper to a listener held only through a weak
 * reference, so a queued message does not keep the listener reachable; once the listener is
 * collected, messages are dropped.
 */
package com.bytedance.tea.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler{

    public interface MessageListener{

        void onMessage(Message m);
    }

    WeakReference<MessageListener> listenerRef;

    public WeakHandler(Looper looper, MessageListener listener){
        super(looper);
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message m) {
        MessageListener listener = listenerRef.get();
        if(listener != null && m != null){
            listener.onMessage(m);
        }
    }

}
