package com.lemon.faceu.common.network;

import com.lemon.faceu.sdk.net.RequestOptions;

/**
 * 网络 API 调用实现接口
 */

public interface NetworkRequester {
    /**
     * Implementations report back through the callback; the apiNo overloads also pass an API
     * number along with the URL.
     */
    void submit(String url,NetworkCallback callback);

    void submitWithParams(String url,RequestOptions params, NetworkCallback callback);

    void submitWithBody(String url,String params, NetworkCallback callback);

    void submitWithTag(String url, int apiNo, String tag, final NetworkCallback callback);

    void submitWithOptions(String url, int apiNo, RequestOptions options, final NetworkCallback callback);

    /**
     * 取消所有请求
     */

    void cancelAll();
}
