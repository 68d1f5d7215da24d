/*
 * Callback interface whose single method receives an OkHttpClient together with an
 * HttpSceneQueue.SceneStarter.
 */
package com.lemon.faceu.common.http;

import okhttp3.OkHttpClient;

public interface ResultListener {
    void onResult(OkHttpClient noitce, HttpSceneQueue.SceneStarter runner);
}
