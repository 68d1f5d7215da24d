/*
 * Hands each scene and its callback to the scene queue that AppCore holds.
 */
package com.lemon.faceu.common.http;

import com.lemon.faceu.common.core.AppCore;

/**
 * Starts scenes on the app's scene queue.
 */
public class HttpSceneManager {
    public void submit(HttpScene scene, HttpScene.Callback callback) {
        AppCore.getInstance().getSceneQueue().startScene(scene, callback);
    }

    /**
     * Alias of submit.
     */
    public void send(HttpScene scene, HttpScene.Callback callback) {
        submit(scene, callback);
    }
}
