/*
 * Declares the operations of a transfer task queue: reading its size, clearing it, enqueuing by
 * queue name with a state and delay or task id list, updating task state, and fetch, submit,
 * upload and cancel by task id. Nested interfaces carry results back for progress, upload
 * statistics, submitted message lists and per-task outcomes.
 */
package com.lemon.faceu.common.transfer;

import android.util.Pair;

import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.storage2.MsgInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface TaskCallbacks {
    /**
     * Tags int parameters meant to take one of the STATE_ constants below; with SOURCE retention
     * it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {}

    /**
     * States run from 0 (idle) to 4 (failed).
     */
    int STATE_IDLE = 0;
    int STATE_RUNNING = 1;
    int STATE_PAUSED = 2;
    int STATE_DONE = 3;
    int STATE_FAILED = 4;

    int getQueueSize();

    void setProgressListener(ProgressCallback callback);

    void clearQueue();

    void enqueue(String queueName, @Marker int state, long delay);

    void enqueueIds(String queueName, @Marker int state, ArrayList<Long> taskIds);

    void updateState(String taskId, long startIdx, boolean success, boolean retry);

    void fetch(String taskId, String from, HttpScene.Callback callback);

    void submit(String taskId, String urls, MsgInfo msgInfo, List<String> imagePath, int sendType, ListCallback callback);

    void upload(String taskId, String urls, String domain, long offset, StatsCallback callback, List<String> files);

    void cancel(String id);

    interface ProgressCallback {
        void onProgress(int progress);
    }

    interface StatsCallback {
        /**
         * Reports whether the upload succeeded, its connect cost, bytes sent per string key, and a
         * pair of an int and a long for each connection key.
         */
        void onStats(boolean success, long connectCost, Map<String, Long> sendBytes,
                     Map<String, Pair<Integer, Long>> connectStats);
    }

    interface ListCallback {
        void onList(boolean success, MsgInfo localMsg, List<MsgInfo> msgInfos);
    }

    interface ResultCallback {
        void onResult(boolean success, String taskId);
    }
}
