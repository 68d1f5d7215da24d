package com.lemon.faceu.common.network;

/**
 * 网络回调接口
 */
public interface NetworkCallback {
    /**
     * 请求完成结果回调
     */
    void onResult(String tag, String result);

    /**
     * 请求失败回调
     */
    void onError(String tag);

    /**
     * 进度回调
     */
    void onProgress(float progress);

}
