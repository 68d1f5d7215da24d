package com.lemon.faceu.common.http;

import e.ac;
import e.ae;
import e.w;

import com.lemon.faceu.sdk.utils.Logger;

import java.io.IOException;

/**
 * Logs each request and how long it took to complete.
 */
public class LoggingInterceptor implements w {
    static final String TAG = "LoggingInterceptor";

    @Override
    public ae a(a chain) throws IOException {
        ac request = chain.aPX();

        long t1 = System.nanoTime();
        Logger.infoFormat(TAG, "Sending request %s", request.aPj());

        ae response;

        try {
            response = chain.d(request);
        } catch (IOException e) {
            Logger.e(TAG, "Sending request %s failed, errMsg: %s", request.aPj(), e);
            // The original exception is kept as the cause.
            throw new IOException("proceed failed", e);
        }

        long t2 = System.nanoTime();
        Object urlStr = response.aPX().aPj();
        // Nanoseconds become milliseconds with one decimal, for example 12,345,678 ns → "12.3ms".
        Logger.infoFormat(TAG, "Received response for %s in %.1fms", (urlStr == null ? "null" : urlStr), (t2 - t1) / 1e6d);
        return response;
    }
}
