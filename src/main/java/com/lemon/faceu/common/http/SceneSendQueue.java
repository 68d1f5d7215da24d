/*
 * Starts HTTP scenes one after another, holding back the next until the running one is finished.
 * postScene, postFinishByCallback and cancelAll wrap their arguments in messages for a dedicated
 * HandlerThread, whose QueueHandler then calls addScene, finishByCallback or clearAllInWorkThread.
 * runNextScene starts the head of the queue through the app-wide scene queue with this object as
 * the scene's callback. When a scene reports success or failure, the stored callback is invoked,
 * on the given Looper if there is one, and a finish message removes the scene and starts the next.
 */
package com.lemon.faceu.common.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SceneSendQueue implements HttpScene.Callback {
    static final String TAG = "HttpSceneSendMsgQueue";

    /**
     * Scenes waiting to start, in arrival order; the head is removed when it starts.
     */
    List<HttpScene> sceneQueue = new LinkedList<>();
    /**
     * Every scene that is waiting or running, mapped to its item; an entry stays until the scene
     * finishes so the result handlers can still find its callback and looper.
     */
    Map<HttpScene, SceneItem> sceneMap = new HashMap<>();
    Handler handler;

    /**
     * Non-null from the moment a scene is started until it is finished or cleared; runNextScene
     * starts nothing while it is set.
     */
    HttpScene runningScene = null;

    /**
     * Message codes read by QueueHandler: MSG_ADD queues an item, STATE_RUNNING finishes one
     * scene, MSG_FINISH finishes by callback, STATE_ADD clears everything.
     */
    final static int MSG_ADD = 0;
    final static int MSG_FINISH = 2;
    final static int STATE_RUNNING = 1;
    final static int STATE_ADD = 3;

    /**
     * What postScene records for one scene: the callback to notify, an optional Looper to run it
     * on, and a name used in log lines.
     */
    class SceneItem {
        HttpScene scene;
        HttpScene.Callback callback;
        HttpScene.Callback extraCallback;
        Looper looper;  // the thread looper to post callback to
        String name;
    }

    public SceneSendQueue() {
        // The thread must be started before getLooper, which otherwise returns null; its looper
        // processes every change made through messages.
        HandlerThread thread = new HandlerThread("scenequeuethread");
        thread.start();
        handler = new QueueHandler(thread.getLooper(), this);
    }

    /**
     * Runs on the worker thread. A scene already in sceneMap, waiting or running, is ignored, as
     * is an item without a callback, since the result handlers call it unconditionally.
     */
    void addScene(SceneItem item) {
        if (sceneMap.containsKey(item.scene)) {
            Logger.e(TAG, "scene already in queue");
            return;
        }

        if (item.callback == null) {
            Logger.e(TAG, "callback is null");
            return;
        }

        sceneQueue.add(item.scene);
        sceneMap.put(item.scene, item);
        Logger.infoFormat(TAG, "add scene to queue, scene: %s, callback: %s, count: %d, mapCnt: %d", item.name, item.callback, sceneQueue.size(), sceneMap.size());
        runNextScene();
    }

    void runNextScene() {
        if (runningScene != null) {
            Logger.d(TAG, "already scene running, wait a minute");
            return;
        } else if (sceneQueue.size() == 0) {
            Logger.i(TAG, "no more scene need to do");
            return;
        }

        // The head leaves sceneQueue but its item stays in sceneMap, and runningScene is set
        // before starting so a second call returns early.
        HttpScene scene = sceneQueue.get(0);
        SceneItem item = sceneMap.get(scene);
        runningScene = scene;
        sceneQueue.remove(0);
        scene.setCallback(this);

        // This queue is passed as the callback, so onSuccess or onFailure decides when to forward
        // the result and finish the scene.
        AppCore.getInstance().getSceneQueue().startScene(item.scene, this);
        Logger.infoFormat(TAG, "scene (%s) start do", item.name);
    }

    /**
     * Callable from any thread: it only builds the item and posts it, so addScene runs later on
     * the worker thread. A null Looper means the callback runs on whichever thread reports the
     * result.
     */
    public void postScene(HttpScene scene, String name, HttpScene.Callback callback, Looper l) {
        SceneItem item = new SceneItem();
        item.scene = scene;
        item.name = name;
        item.callback = callback;
        item.looper = l;
        Message.obtain(handler, MSG_ADD, item).sendToTarget();
    }

    public void postFinishByCallback(HttpScene.Callback callback) {
        Message.obtain(handler, MSG_FINISH, callback).sendToTarget();
    }

    public void cancelAll() {
        Message.obtain(handler, STATE_ADD).sendToTarget();
    }

    // finishes every queued scene that uses the given callback
    void finishByCallback(HttpScene.Callback callback) {
        // One matching item is removed per pass and the search restarts, so sceneMap is never
        // changed while its values are iterated; the loop ends when nothing matches. Example: two
        // scenes with callback A take two removal passes, and a third pass finds none.
        while (true) {
            SceneItem toFinishItem = null;

            for (SceneItem item : sceneMap.values()) {
                if (callback == item.callback) {
                    toFinishItem = item;
                    break;
                }
            }

            if (toFinishItem == null) {
                Logger.infoFormat(TAG, "can't find item, callback: %s", callback);
                break;
            } else {
                SceneItem item = sceneMap.get(toFinishItem.scene);

                if (item == null) {
                    Logger.i(TAG, "can't find scene item for scene name: " + toFinishItem.scene);
                    break;
                } else {
                    Logger.infoFormat(TAG, "scene name(%s) finish", item.name);
                    sceneQueue.remove(toFinishItem.scene);
                    // Finishing the running scene clears runningScene so runNextScene below can
                    // start the next waiting scene.
                    if (runningScene == toFinishItem.scene) {
                        runningScene = null;
                    }
                    sceneMap.remove(toFinishItem.scene);
                }
            }
        }

        runNextScene();
    }

    /**
     * Finish-message handler: drops the scene from both collections and clears runningScene before
     * starting the next scene; an unknown scene leads only to runNextScene.
     */
    void finishScene(HttpScene scene) {
        SceneItem item = sceneMap.get(scene);

        if (item == null) {
            Logger.i(TAG, "can't find scene item for scene name: " + scene);
        } else {
            Logger.infoFormat(TAG, "scene name(%s) finish", item.name);
            sceneQueue.remove(scene);
            runningScene = null;
            sceneMap.remove(scene);
        }

        runNextScene();
    }

    /**
     * Drops every waiting and running entry without notifying any callback; results arriving later
     * find no item and are ignored.
     */
    void clearAllInWorkThread() {
        Logger.i(TAG, "cancelAllInWorkThread");
        sceneMap.clear();
        runningScene = null;
        sceneQueue.clear();
    }

    @Override
    public void onSuccess(final HttpScene scene, final JSONObject jsonObject) {
        // No item means the scene was already finished or cleared, so the result is dropped and no
        // finish is posted.
        final SceneItem item = sceneMap.get(scene);
        if (item == null) {
            return;
        }

        // With a Looper the callback is posted to that thread and runs later; the captured item
        // stays usable even after the finish message removes it from sceneMap.
        if (item.looper != null) {
            Handler h = new Handler(item.looper);
            h.post(new Runnable() {
                @Override
                public void run() {
                    item.callback.onSuccess(scene, jsonObject);
                }
            });
        } else {
            item.callback.onSuccess(scene, jsonObject);
        }

        // Removal and the start of the next scene go through the worker thread, like the other
        // queue changes.
        postFinishScene(scene);
    }

    @Override
    public void onFailure(final HttpScene scene, final JSONObject jsonObject) {
        // Same dispatch and finishing as onSuccess, forwarding onFailure instead.
        final SceneItem item = sceneMap.get(scene);
        if (item == null) {
            return;
        }

        if (item.looper != null) {
            Handler h = new Handler(item.looper);
            h.post(new Runnable() {
                @Override
                public void run() {
                    item.callback.onFailure(scene, jsonObject);
                }
            });

        } else {
            item.callback.onFailure(scene, jsonObject);
        }

        postFinishScene(scene);
    }

    void postFinishScene(HttpScene scene) {
        Message.obtain(handler, STATE_RUNNING, scene).sendToTarget();
    }

    static class QueueHandler extends Handler {
        /**
         * Held weakly so pending messages don't keep the queue alive; once it is collected,
         * incoming messages are ignored.
         */
        WeakReference<SceneSendQueue> queueRef;

        public QueueHandler(Looper looper, SceneSendQueue queue) {
            super(looper);
            queueRef = new WeakReference<>(queue);
        }

        @Override
        public void handleMessage(Message msg) {
            if (queueRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ADD:
                    queueRef.get().addScene((SceneSendQueue.SceneItem) msg.obj);
                    break;
                case STATE_RUNNING:
                    queueRef.get().finishScene((HttpScene) msg.obj);
                    break;
                case MSG_FINISH:
                    queueRef.get().finishByCallback((HttpScene.Callback) msg.obj);
                    break;
                case STATE_ADD:
                    queueRef.get().clearAllInWorkThread();
                default:
                    break;
            }
        }
    }
}
