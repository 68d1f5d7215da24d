package com.lemon.faceu.common.http;

import e.z;

/**
 * Single-method listener taking a z value and a HttpSceneQueue.SceneStarter.
 */
public interface ResultListener {
    void onResult(z noitce, HttpSceneQueue.SceneStarter runner);
}
