/*
 * Wraps a Runnable with a name and a cancel flag. run returns at once if the task was cancelled.
 * Otherwise it renames the worker thread to the task's name, runs the wrapped Runnable, and
 * restores the thread's previous name.
 */
package com.lemon.faceu.sdk.threadpool;

public class ThreadTask implements Runnable {

    private final static String TAG = "ThreadTask";

    private Runnable task;
    private String name;
    /**
     * Volatile so that a flag set by remove on another thread is seen by the worker thread that
     * runs the task.
     */
    private volatile boolean cancelled;
    private long startTime;

    private static final String NAME_PREFIX = "ThreadTask-";
    private static final long SLOW_THRESHOLD_MS = 1000L;

    ThreadTask(Runnable runnable, String name )
    {
        this.task = runnable;
        // For example, the name "upload" becomes "ThreadTask-upload".
        this.name = NAME_PREFIX + name;
        this.startTime = System.currentTimeMillis();
        this.cancelled = false;
    }

    public Runnable getTask() {
        return task;
    }

    public String getName() {
        return name;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled( boolean cancelled ) {
        this.cancelled = cancelled;
    }

    @Override
    public void run()
    {
        // The flag is checked only once, before the task starts. Cancelling afterwards does not
        // stop the task.
        if ( cancelled )
        {
            return;
        }

        System.currentTimeMillis();

        Thread th = Thread.currentThread();
        String threadName = th.getName();
        th.setName( name );

        this.task.run();

        th.setName( threadName );

    }
}
