package com.lemon.faceu.sdk.threadpool;

/**
 * Each value selects one pool in ThreadPoolManager.getExecutor, and several values share the same
 * pool.
 */
public enum ExecutorType {
    // IO密集型线程池
    IO,
    NETWORK,  // for api calls
    DATABASE, // for database operating
    IMMEDIATE,

    // 普通任务线程池
    HIGH,
    NORMAL,

    // 后台线程池
    LOW,
    COMPUTE,    // for complex computation
    BACKGROUND, // for general background tasks

    // 定时线程池
    SCHEDULER;
}
