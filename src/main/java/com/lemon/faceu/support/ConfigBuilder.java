/*
 * Holds one set of tuning values, each with a default and a getter plus chaining setter. The
 * values cover timeouts, retries, polling, caching, logging, sampling, threads, reporting, buffer
 * and queue sizes, compression, tracking, and startup and shutdown. Instances come only from
 * create, which keeps the application context rather than the one passed in. Setters store
 * whatever they are given and return the same instance, so calls chain, e.g.
 * create(ctx).setTimeoutMs(3000).setRetryCount(2). A Tracker receives the whole object through
 * setConfig.
 */
package com.lemon.faceu.support;

import android.content.Context;

public class ConfigBuilder {
    /**
     * This constant also seeds fields that are not timeouts: pollIntervalMs, cacheTimeoutMs,
     * sampleSize and bufferSize all start at 1000, so changing it shifts every one of them.
     */
    private static final int DEFAULT_TIMEOUT_MS = 1000;
    /**
     * This constant likewise seeds pollCount, cacheSize, threadCount and queueSize, so each of
     * these starts at 5 alongside retryCount.
     */
    private static final int DEFAULT_RETRY_COUNT = 5;
    private static final boolean DEFAULT_RETRY_ON_ERROR = true;

    private Context mContext;

    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private int retryCount = DEFAULT_RETRY_COUNT;
    private boolean retryOnError = DEFAULT_RETRY_ON_ERROR;
    private int pollIntervalMs = DEFAULT_TIMEOUT_MS;
    private int pollCount = DEFAULT_RETRY_COUNT;

    /**
     * The boolean switches other than retryOnError are initialised directly to true rather than
     * from a named default.
     */
    private boolean useCache = true;
    private int cacheTimeoutMs = DEFAULT_TIMEOUT_MS;
    private int cacheSize = DEFAULT_RETRY_COUNT;

    private boolean logEnabled = true;
    private int sampleSize = DEFAULT_TIMEOUT_MS;
    private int threadCount = DEFAULT_RETRY_COUNT;

    private boolean reportEnabled = true;
    private int bufferSize = DEFAULT_TIMEOUT_MS;
    private int queueSize = DEFAULT_RETRY_COUNT;
    private boolean compressEnabled = true;
    private boolean trackEnabled = true;
    /**
     * Startup and shutdown timeouts use their own literal defaults of 2000 and 5000 ms,
     * independent of the shared constants.
     */
    private int startupTimeoutMs = 2000;
    private int shutdownTimeoutMs = 5000;

    // ========== Constructors ==========

    private ConfigBuilder(Context context) {
        // Storing the application context avoids holding a short-lived context such as an
        // Activity; a null argument throws NullPointerException here.
        mContext = context.getApplicationContext();
    }

    /**
     * The only way to obtain an instance; each call returns a new, independent builder with every
     * default in place.
     */
    public static ConfigBuilder create(Context context) {
        return new ConfigBuilder(context);
    }

    public Context getContext() {
        return mContext;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Like every setter here, this accepts zero or negative values without checks and returns this
     * for chaining.
     */
    public ConfigBuilder setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ConfigBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public boolean isRetryOnError() {
        return retryOnError;
    }

    /**
     * Defaults to true through DEFAULT_RETRY_ON_ERROR.
     */
    public ConfigBuilder setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
        return this;
    }

    public int getPollIntervalMs() {
        return pollIntervalMs;
    }

    public ConfigBuilder setPollIntervalMs(int pollIntervalMs) {
        this.pollIntervalMs = pollIntervalMs;
        return this;
    }

    public int getPollCount() {
        return pollCount;
    }

    public ConfigBuilder setPollCount(int pollCount) {
        this.pollCount = pollCount;
        return this;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public ConfigBuilder setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public int getCacheTimeoutMs() {
        return cacheTimeoutMs;
    }

    public ConfigBuilder setCacheTimeoutMs(int cacheTimeoutMs) {
        this.cacheTimeoutMs = cacheTimeoutMs;
        return this;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public ConfigBuilder setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
        return this;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public ConfigBuilder setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public ConfigBuilder setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
        return this;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public ConfigBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public ConfigBuilder setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
        return this;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public ConfigBuilder setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
        return this;
    }

    public int getStartupTimeoutMs() {
        return startupTimeoutMs;
    }

    public ConfigBuilder setStartupTimeoutMs(int startupTimeoutMs) {
        this.startupTimeoutMs = startupTimeoutMs;
        return this;
    }

    public int getShutdownTimeoutMs() {
        return shutdownTimeoutMs;
    }

    public ConfigBuilder setShutdownTimeoutMs(int shutdownTimeoutMs) {
        this.shutdownTimeoutMs = shutdownTimeoutMs;
        return this;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public ConfigBuilder setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public ConfigBuilder setQueueSize(int queueSize) {
        this.queueSize = queueSize;
        return this;
    }

    public boolean isCompressEnabled() {
        return compressEnabled;
    }

    public ConfigBuilder setCompressEnabled(boolean compressEnabled) {
        this.compressEnabled = compressEnabled;
        return this;
    }
}
