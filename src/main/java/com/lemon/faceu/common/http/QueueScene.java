package com.lemon.faceu.common.http;

import okhttp3.OkHttpClient;

/**
 * A request that HttpSceneQueue starts on its client; it reports its end to the starter.
 */
public interface QueueScene {
    /**
     * Runs with the queue's client and reports its end through starter, not through a return
     * value.
     */
    void execute(OkHttpClient client, HttpSceneQueue.SceneStarter starter);
}
