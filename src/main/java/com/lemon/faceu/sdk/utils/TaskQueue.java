package com.lemon.faceu.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runnables kept until flush() runs them, in the order they came.
 */
public class TaskQueue {
    private final List<Runnable> tasks = new ArrayList<>();

    public synchronized void enqueue(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; tasks enqueued while flushing wait for the next flush. */
    public void flush() {
        List<Runnable> run;
        // Copy and clear under the lock, then run outside it, so other threads can enqueue while
        // tasks run.
        synchronized (this) {
            run = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : run) {
            task.run();
        }
    }
}
