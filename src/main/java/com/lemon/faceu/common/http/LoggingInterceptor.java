/*
 * OkHttp interceptor that logs each request's URL before passing it down the chain, then logs the
 * response URL with the elapsed time in milliseconds; an IOException from the chain is logged and
 * rethrown wrapped in a new IOException.
 */
package com.lemon.faceu.common.http;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {
    static final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // nanoTime is monotonic, so the difference stays valid across wall-clock changes; taking
        // it before proceed makes the time cover the whole downstream chain.
        long t1 = System.nanoTime();
        Logger.infoFormat(TAG, "Sending request %s", request.url());

        Response response;

        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Logger.e(TAG, "Sending request %s failed, errMsg: %s", request.url(), e);
            // The original exception is kept as the cause, so callers still get an IOException and
            // can reach the underlying error.
            throw new IOException("proceed failed", e);
        }

        long t2 = System.nanoTime();
        Object urlStr = response.request().url();
        // Nanoseconds become milliseconds by dividing by 1e6, e.g. 25,300,000 ns prints as 25.3ms;
        // the URL is read from response.request(), not from the request sent above.
        Logger.infoFormat(TAG, "Received response for %s in %.1fms", (urlStr == null ? "null" : urlStr), (t2 - t1) / 1e6d);
        return response;
    }
}
