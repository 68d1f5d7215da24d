package com.draletro.beauty.advertisement;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Plain stand-in for the promotion ("spread") service: no promotion server is reached here, so
 * there is never anything to fetch.
 */
public class SpreadProcessor {
    private static final String TAG = "SpreadProcessor";
    private static final SpreadProcessor INSTANCE = new SpreadProcessor();

    /**
     * There is one shared instance. Both fetch methods only write a log line, and nothing is
     * fetched or stored.
     */
    public static SpreadProcessor getInstance() {
        return INSTANCE;
    }

    /** Fetches the promotion info now. */
    public void fetchSpreadInfo() {
        Logger.i(TAG, "no promotion service");
    }

    /** Fetches the promotion info when the last fetch is out of date. */
    public void tryGetSpreadInfo() {
        Logger.i(TAG, "no promotion service");
    }
}
