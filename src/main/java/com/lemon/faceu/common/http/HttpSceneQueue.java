/*
 * Owns the shared OkHttpClient and a dedicated handler thread that does all of the scene
 * bookkeeping. Public calls only post messages, which QueueHandler dispatches on that thread, so
 * runningScenes is read and written there alone. A start records the scene under its listener,
 * sets the callback and executes it; each scene later reports completion through starter, which
 * posts MSG_FINISH to drop it from the map. The same thread pool also backs the Rx Scheduler
 * returned by getScheduler.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.network.NetworkManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpSceneQueue {

    static final String TAG = "HttpSceneQueue";

    static final int MSG_START = 1;
    static final int MSG_CANCEL_LISTENER = 2;
    static final int MSG_CANCEL_ALL = 3;
    static final int MSG_FINISH = 4;

    Scheduler scheduler;
    OkHttpClient client;
    Handler handler;

    /**
     * Maps each listener to its scenes still in flight; a set is removed once it empties or its
     * listener is cancelled.
     */
    Map<HttpScene.Callback, Set<HttpScene>> runningScenes;
    static class SceneEntry {
        HttpScene scene;
        HttpScene.Callback listener;
    }
    static class QueueHandler extends Handler {
        /**
         * The weak reference lets the queue be collected; messages arriving after that are
         * ignored.
         */
        WeakReference<HttpSceneQueue> outerRef;

            public QueueHandler(Looper looper, HttpSceneQueue queue) {
            super(looper);
            outerRef = new WeakReference<HttpSceneQueue>(queue);
        }

        @Override
        public void handleMessage(Message msg) {
            HttpSceneQueue outer = outerRef.get();
            if ( outer == null ) return;

            switch ( msg.what ) {
            case MSG_START: {
                outer.handleStart((SceneEntry)msg.obj);
            }
            break;
            case MSG_CANCEL_LISTENER: {
                outer.handleCancelListener((HttpScene.Callback)msg.obj);
            }
            break;
            case MSG_CANCEL_ALL:
                outer.cancelAllRequests();
                break;
            case MSG_FINISH:
                outer.handleFinish((SceneEntry)msg.obj);
                break;
            }
        }
    }

    /**
     * Called from OkHttp threads when a scene ends; it only posts a message, keeping map changes
     * on the handler thread.
     */
    SceneStarter starter = new SceneStarter() {
        @Override
        public void onFinished(HttpScene scene, HttpScene.Callback listener) {
            SceneEntry entry = new SceneEntry();
            entry.scene = scene;
            entry.listener = listener;
            handler.sendMessage(handler.obtainMessage(MSG_FINISH, entry));
        }
    };

    public OkHttpClient getClient() {
        return client;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public HttpSceneQueue() {
        // No core threads, no upper bound and a SynchronousQueue: every task gets an idle thread
        // or a new one, and idle threads exit after 60 seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                okhttp3.internal.Util.threadFactory("OkHttp Dispatcher", false));

        // Connect times out after 30 seconds, reads and writes after 40; the interceptors run in
        // the order added.
        client = new OkHttpClient.Builder()
                .dispatcher(new Dispatcher(executor))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(LocalServerRoute.interceptor)
                .build();
        // 将HttpSceneQueue创建的Client注入NetworkManager
        NetworkManager.setClient(client);

        scheduler = Schedulers.from(executor);

        runningScenes = new HashMap<HttpScene.Callback, Set<HttpScene>>();
        HandlerThread thread = new HandlerThread("scenequeuethread");
        thread.start();
        handler = new QueueHandler(thread.getLooper(), this);
    }

    public void startScene(HttpScene scene, HttpScene.Callback listener) {
        SceneEntry entry = new SceneEntry();
        entry.scene = scene;
        entry.listener = listener;
        handler.sendMessage(handler.obtainMessage(MSG_START, entry));
    }

    public void cancelListener(HttpScene.Callback listener) {
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_LISTENER, listener));
    }

    public void cancelAll() {
        handler.sendMessage(handler.obtainMessage(MSG_CANCEL_ALL));
    }

    void handleStart(SceneEntry entry) {
        // A scene already running for this listener is ignored and not sent again.

        Set<HttpScene> set = runningScenes.get(entry.listener);
        if ( set == null ) {
            set = new HashSet<HttpScene>();
            runningScenes.put(entry.listener, set);
        }

        // HttpScene does not override equals, so this matches only the same instance already
        // running for this listener.
        if ( set.contains(entry.scene) ) {
            return;
        }

        set.add(entry.scene);
        entry.scene.setCallback(entry.listener);
        entry.scene.execute(this.client, starter);
    }

    /**
     * Cancels every queued and running call on the client, including ones made outside scenes;
     * runningScenes entries are cleared later as the cancelled scenes report finish.
     */
    void cancelAllRequests() {
        client.dispatcher().cancelAll();
    }

    void handleCancelListener(HttpScene.Callback listener) {

        Set<HttpScene> set = runningScenes.get(listener);
        if ( set == null ) return;

        for ( HttpScene scene : set ) {
            scene.cancel();
        }

        // Dropping the set now means the MSG_FINISH later posted for these scenes finds nothing
        // and is a no-op.
        runningScenes.remove(listener);
    }

    void handleFinish(SceneEntry entry) {

        Set<HttpScene> set = runningScenes.get(entry.listener);
        if ( set != null ) {
            set.remove(entry.scene);

            // For example, a listener with two scenes keeps its entry after the first finishes and
            // loses it after the second.
            if ( set.size() == 0 ) runningScenes.remove(entry.listener);
        }
    }

    public static interface SceneStarter {
        void onFinished(HttpScene scene, HttpScene.Callback listener);
    }
}
