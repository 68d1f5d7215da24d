/*
 * Every entry point goes to ThreadPoolManager.post with the task, its name and the pool type.
 * execute and its aliases submit, runTask and postTask differ only in name and pass a delay of 0,
 * while executeDelayed passes the caller's delay. removeTask goes to ThreadPoolManager.remove.
 */
package com.lemon.faceu.sdk.task;

import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.threadpool.ThreadPoolManager;

/**
 * Runs named tasks on the pool that ThreadPoolManager keeps for the given type.
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    public static void execute(Runnable task, String name, ExecutorType type) {
        ThreadPoolManager.getInstance().post(task, name, type, 0);
    }

    public static void submit(Runnable task, String name, ExecutorType type) {
        execute(task, name, type);
    }

    public static void runTask(Runnable task, String name, ExecutorType type) {
        execute(task, name, type);
    }

    public static void postTask(Runnable task, String name, ExecutorType type) {
        execute(task, name, type);
    }

    /** Runs the task after delay ms. */
    public static void executeDelayed(Runnable task, String name, ExecutorType type, long delay) {
        ThreadPoolManager.getInstance().post(task, name, type, delay);
    }

    /** Cancels the task if it is still waiting in a pool's queue. */
    public static void removeTask(Runnable task) {
        ThreadPoolManager.getInstance().remove(task);
    }
}
