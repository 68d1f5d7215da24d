/*
 * Base for client tasks that web pages request through the JS interface. Each task receives the
 * activity and a Callback at construction, and supplies its type code, parameter loading,
 * execution, cancellation and a sameness test. Results return through Callback.dispatch with the
 * page's callback id.
 */
package com.draletro.beauty.webjs.task;

import android.app.Activity;

import org.json.JSONObject;

/**
 * WebJs客户端任务抽象
 */
public abstract class WebJsTask {
    /**
     * Type codes returned by getType; ShareInfo.shareType reuses 0 and 2 from this set.
     */
    static final int TYPE_DEFAULT = 0;
    static final int TYPE_ACTION = 1;
    public static final int TYPE_DEEP_LINK = 2;
    static final int TYPE_FEEDBACK = 3;
    static final int TYPE_NETWORK = 4;

    /**
     * 客户端分享
     */
    public static final int TYPE_SHARE = 6;

    /**
     * 分享扩展类型
     */
    public static final int TYPE_SHARE_EXTRA = 7;

    /**
     * These are package-private so subclasses here, such as GetNetworkTask, read them directly.
     */
    Activity activity;
    Callback callback;

    WebJsTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 获取任务类型
     */
    public abstract int getType();


    /**
     * 进行本次任务的加载参数
     * @param params json{@link String}
     */
    public abstract void loadParams(String params);

    /**
     * 取消本次任务
     */
    public abstract void cancel();

    /**
     * 对比两个任务是否相同
     * */
    public abstract boolean isSameTask(WebJsTask another);

    /**
     * 执行本次任务
     */
    public abstract void execute();

    public interface Callback {
        /**
         * 任务完成时候的回调
         * @param result 是否成功
         */
        void onTaskDone(boolean result, WebJsTask task);

        /**
         * 分发任务，通过JS接口
         */
        void dispatch(String name, JSONObject params, String callbackId);
    }
}
