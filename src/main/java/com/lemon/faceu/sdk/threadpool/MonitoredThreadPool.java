/*
 * A ThreadPoolExecutor that passes its per-task hooks on to an optional ExecutionListener. Each of
 * the four constructors matches a ThreadPoolExecutor constructor, with the listener added as the
 * last argument. Around every task it runs, the worker thread first runs the superclass hook and
 * then the listener.
 */
package com.lemon.faceu.sdk.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MonitoredThreadPool extends ThreadPoolExecutor
{

    /**
     * Set once by the constructor. It may be null, in which case both hooks only run the
     * superclass behaviour.
     */
    private ExecutionListener executionListener;

    public MonitoredThreadPool( int corePoolSize, int maximumPoolSize,
                                          long keepAliveTime, TimeUnit unit,
                                          BlockingQueue<Runnable> workQueue, ExecutionListener executionListener )
    {
        super( corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue );
        this.executionListener = executionListener;
    }

    public MonitoredThreadPool( int corePoolSize, int maximumPoolSize,
                                long keepAliveTime, TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                ThreadFactory threadFactory, ExecutionListener executionListener )
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory );
        this.executionListener = executionListener;
    }

    public MonitoredThreadPool( int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                RejectedExecutionHandler handler, ExecutionListener executionListener )
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler );
        this.executionListener = executionListener;
    }

    public MonitoredThreadPool( int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                ThreadFactory threadFactory,
                                RejectedExecutionHandler handler, ExecutionListener executionListener )
    {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler );
        this.executionListener = executionListener;
    }

    @Override
    public void execute( Runnable command )
    {
        super.execute( command );
    }

    @Override
    protected void beforeExecute( Thread t, Runnable r )
    {
        // The superclass hook runs first, so the listener sees the thread after any setup that
        // ThreadPoolExecutor does.
        super.beforeExecute( t, r );
        if ( executionListener != null )
        {
            executionListener.beforeExecute( t, r );
        }
    }

    @Override
    protected void afterExecute( Runnable r, Throwable t )
    {
        // t is null when the task returned normally. For tasks wrapped in a Future by submit,
        // ThreadPoolExecutor keeps the exception inside the Future, and it does not arrive here.
        super.afterExecute( r, t );
        if ( executionListener != null )
        {
            executionListener.afterExecute( r, t );
        }
    }

    @Override
    public boolean remove( Runnable task )
    {
        return super.remove( task );
    }

    /**
     * Both callbacks run on the worker thread that executes the task. If beforeExecute throws,
     * ThreadPoolExecutor skips the task and the worker thread ends.
     */
    public interface ExecutionListener
    {
        void beforeExecute( Thread t, Runnable r );

        void afterExecute( Runnable r, Throwable t );
    }

}
