/*
 * Runnable that runs a supplied task, or with no task does nothing unless a subclass overrides
 * run. execute hands it to one of two process-wide pools, a cached pool or a five-thread fixed
 * pool, both built with NamedThreadFactory. When Logger.isDebug() is true the runnable is wrapped
 * in TrackedTask, which keeps threadCount as the number of these tasks currently running.
 */
package com.bytedance.tea.thread;

import com.bytedance.tea.common.utility.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPlus implements Runnable {

    public ThreadPlus() {
        this(false);
    }

    public ThreadPlus(boolean useFixedPool){
        this.useFixedPool = useFixedPool;
    }

    public ThreadPlus(Runnable task, String name, boolean useFixedPool) {
        this.task = task;
        this.useFixedPool = useFixedPool;
    }

    @Override
    public void run() {
        if(task != null){
            task.run();
        }
    }

    private Runnable task;

    /** Execute in Thread pool */
    public void execute(){
        Runnable runner = this;
        if(Logger.isDebug()){
            // The wrapper calls this object's run, so the task still executes once, only with
            // logging around it.
            runner = new TrackedTask(this);
        }
        // The fixed pool queues work beyond five running tasks, while the cached pool creates
        // threads as needed.
        if (useFixedPool) {
            fixedPool.submit(runner);
        } else {
            cachedPool.submit(runner);
        }
    }

    final private boolean useFixedPool;

    /**
     * Shared with TrackedTask, which increments it before each tracked run and decrements it
     * after.
     */
    final protected static AtomicInteger threadCount = new AtomicInteger();

    /** General purpose cached thread pools. */
    private static final java.util.concurrent.ExecutorService cachedPool = Executors.newCachedThreadPool(new NamedThreadFactory("ThreadPlus-cached", true));

    /** General purpose fixed thread pools. */
    private static final java.util.concurrent.ExecutorService fixedPool = Executors.newFixedThreadPool(5, new NamedThreadFactory("ThreadPlus-fixed", true));

}
