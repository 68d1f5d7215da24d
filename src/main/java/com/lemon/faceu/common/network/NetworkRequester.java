package com.lemon.faceu.common.network;

import com.lemon.faceu.sdk.cache.RequestOptions;

/**
 * 网络 API 调用实现接口
 */

public interface NetworkRequester {
    /**
     * Implementations report back through the callback; the apiNo overloads also pass an API
     * number along with the URL.
     */
    void submit(String url, String path, NetworkCallback callback);

    void submitWithParams(String url,RequestOptions params, NetworkCallback callback);

    void submitWithTag(String url, int apiNo, String tag, final NetworkCallback callback);

    void submitWithOptions(String url, int apiNo, RequestOptions options, final NetworkCallback callback);

    /**
     * 取消所有请求
     */

    void cancelAll();

    /** Cancels the request of url that reports to callback. */
    void cancel(String url, NetworkCallback callback);

    /** Downloads url to the file at path. */
    default void download(String url, String path, NetworkCallback callback) {
        submit(url, path, callback);
    }

    /** Downloads url into the cache, under the url's hashed name. */
    default void download(String url, RequestOptions cache, NetworkCallback callback) {
        submitWithParams(url, cache, callback);
    }

    default void download(String url, int apiNo, RequestOptions cache, NetworkCallback callback) {
        submitWithOptions(url, apiNo, cache, callback);
    }
}
