/*
 * A singleton that owns the app's executors. getExecutor maps each ExecutorType to one of four
 * executors, building each executor lazily. post wraps a Runnable in a ThreadTask and hands it to
 * the chosen executor. When a delay is given, post waits on a private HandlerThread first. remove
 * finds queued ThreadTasks by the Runnable they wrap and flags them as cancelled. Pool sizes come
 * from a CPU count that is computed once. The three RxJava schedulers wrap pools the first time
 * they are requested. The manager also acts as the listener for each monitored pool.
 */
package com.lemon.faceu.sdk.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;
import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class ThreadPoolManager implements MonitoredThreadPool.ExecutionListener {

    private static final String TAG = "ThreadPoolManager";

    // upper bound for the detected CPU count.
    private static final int MAX_THREADS = 4;

    /**
     * matches() must cover the whole name, so "cpu0" and "cpu12" pass while "cpufreq" and
     * "cpuidle" are filtered out.
     */
    private static final String CPU_NAME_REGEX = "cpu[0-9]+";
    private static final String CPU_DIR_PATH = "/sys/devices/system/cpu/";
    /**
     * Zero means not yet computed. getCpuCount replaces it with a value from 1 to MAX_THREADS.
     */
    private static volatile int cpuCount = 0;

    private static final String POOL_THREAD_PREFIX = "Faceu-thread-pool";
    private static final String SCHEDULER_THREAD_PREFIX = "Faceu-thread-pool-scheduler";
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final int BACKGROUND_KEEP_ALIVE_SECONDS = 10;
    private static final int BACKGROUND_MAX_THREADS = 3;

    private static final String INTERNAL_SCHEDULER_THREAD_NAME = "Faceu-internal-scheduler";

    /**
     * Computed during class initialization. For example, if 8 processors are reported, the core
     * size is min(4, 8) = 4 and the maximum pool size is 4 * 2 + 1 = 9.
     */
    private static final int CORE_POOL_SIZE = getCpuCount();
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2 + 1;

    /**
     * Static and shared by every factory, so thread numbers are unique across all pools. For
     * example, the first thread could be "Faceu-thread-pool-1" and the next scheduler thread
     * "Faceu-thread-pool-scheduler-2".
     */
    private static final AtomicInteger threadCounter = new AtomicInteger( 0 );

    /**
     * Each field stays null until its getter first runs, and the getter replaces it once it is
     * terminated. remove skips fields that are still null.
     */
    private MonitoredThreadPool cachedPool;
    private MonitoredThreadPool fixedPool;
    private MonitoredThreadPool backgroundPool;
    private ScheduledExecutorService scheduledPool;
    private Handler internalHandler;

    private static Scheduler immediateScheduler;
    private static Scheduler normalScheduler;
    private static Scheduler backgroundScheduler;

    public static ThreadPoolManager getInstance()
    {
        return ManagerHolder.INSTANCE;
    }

    private ThreadPoolManager()
    {

    }

    private MonitoredThreadPool getCachedPool()
    {

        if ( cachedPool == null || cachedPool.isTerminated() )
        {

            // One core thread is kept alive. Because the SynchronousQueue hands each task directly
            // to an idle thread or starts a new one, the thread count has no practical limit.
            // Non-core threads exit after 30 seconds idle.
            cachedPool = new MonitoredThreadPool( 1,
                                                  Integer.MAX_VALUE,
                                                  KEEP_ALIVE_SECONDS,
                                                  TimeUnit.SECONDS,
                                                  new SynchronousQueue<Runnable>(),
                                                  createThreadFactory( POOL_THREAD_PREFIX, false, android.os.Process.THREAD_PRIORITY_DEFAULT ),
                                                  this );

        }
        return cachedPool;
    }

    private MonitoredThreadPool getFixedPool()
    {
        if ( fixedPool == null || fixedPool.isTerminated() )
        {

            // The queue is unbounded, so ThreadPoolExecutor queues tasks beyond the CORE_POOL_SIZE
            // running threads rather than starting more threads up to MAX_POOL_SIZE.
            fixedPool = new MonitoredThreadPool( CORE_POOL_SIZE,
                                                 MAX_POOL_SIZE,
                                                 KEEP_ALIVE_SECONDS,
                                                 TimeUnit.SECONDS,
                                                 new LinkedBlockingQueue<Runnable>(),
                                                 createThreadFactory( POOL_THREAD_PREFIX, false, android.os.Process.THREAD_PRIORITY_DEFAULT ),
                                                 this );

        }
        return fixedPool;
    }


    /**
     * Core and maximum are both 3, so at most three background tasks run at once and the rest wait
     * in the unbounded queue.
     */
    private MonitoredThreadPool getBackgroundPool()
    {

        if ( backgroundPool == null || backgroundPool.isTerminated() )
        {

            // Daemon threads at Android priority 10, which is below the default 0. Core threads
            // are allowed to time out, so every thread exits after 10 s idle.
            backgroundPool = new MonitoredThreadPool( BACKGROUND_MAX_THREADS,
                                                      BACKGROUND_MAX_THREADS,
                                                      BACKGROUND_KEEP_ALIVE_SECONDS,
                                                      TimeUnit.SECONDS,
                                                      new LinkedBlockingQueue<Runnable>(),
                                                      createThreadFactory( POOL_THREAD_PREFIX, true, android.os.Process.THREAD_PRIORITY_BACKGROUND ),
                                                      this );
            backgroundPool.allowCoreThreadTimeOut( true );

        }
        return backgroundPool;
    }

    private ScheduledExecutorService getScheduledPool()
    {
        if ( scheduledPool == null || scheduledPool.isTerminated() )
        {
            // A single thread runs both delayed and immediate tasks, one at a time. Its priority
            // value, -1, is passed to setThreadPriority unchanged.
            scheduledPool = Executors.newSingleThreadScheduledExecutor( createThreadFactory( SCHEDULER_THREAD_PREFIX, false, -1 ) );
        }

        return scheduledPool;
    }

    /**
     * The handler thread only times the delays for post; the work itself runs on the pools. On the
     * first call, getLooper blocks until the new thread has prepared its looper.
     */
    private Handler getInternalHandler()
    {
        if ( internalHandler == null )
        {

            HandlerThread cycThread = new HandlerThread( INTERNAL_SCHEDULER_THREAD_NAME );
            cycThread.start();
            internalHandler = new Handler( cycThread.getLooper() );
        }
        else
        {
            Looper looper = internalHandler.getLooper();
            Thread thread = looper.getThread();
            if ( !thread.isAlive() )
            {
                thread.start();
            }
        }
        return internalHandler;
    }

    /**
     * Process.setThreadPriority(int) changes the calling thread, so the priority is set from
     * inside the new thread before its work starts. The allowTimeout argument becomes the thread's
     * daemon flag.
     */
    private ThreadFactory createThreadFactory( final String prefix,
                                               final boolean allowTimeout,
                                               final int priority )
    {
        return new ThreadFactory()
        {

            @Override
            public Thread newThread(@NonNull final Runnable runnable )
            {
                Runnable r = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the new worker thread, ahead of the pool's worker loop and
                        // therefore ahead of every task that thread will take.
                        ThreadPoolManager.this.setThreadPriority( priority );
                        runnable.run();
                    }
                };
                Thread t = new Thread( r );
                t.setName( prefix + "-" + threadCounter.incrementAndGet() );
                t.setDaemon( allowTimeout );
                return t;
            }
        };

    }

    /**
     * Catches Throwable, so a rejected priority change is only printed and the thread still goes
     * on to run its work.
     */
    private void setThreadPriority( int priority )
    {
        try
        {
            android.os.Process.setThreadPriority( priority );
        }
        catch ( Throwable e )
        {
            e.printStackTrace();
        }

    }

    /**
     * Each call returns the current shared instance, building it if it is null or terminated, so
     * several types share one pool. For example, NETWORK and DATABASE tasks compete in the same
     * cached pool.
     */
    public ExecutorService getExecutor(@NonNull ExecutorType type )
    {
        switch ( type )
        {
            // io intensive uses the cached pool.
            case IO:
            case NETWORK:   // for api calls
            case DATABASE:  // for database operating
            case IMMEDIATE:
            {
                return getCachedPool();
            }

            // fixed pool.
            case HIGH:
            case NORMAL:
            {
                return getFixedPool();
            }

            // background threads.
            case LOW:
            case BACKGROUND:
            case COMPUTE:
            {
                return getBackgroundPool();
            }

            case SCHEDULER:
            {
                return getScheduledPool();
            }
            default:
            {
                // Used for any constant not matched by the cases above.
                return getFixedPool();
            }
        }
    }

    /**
     * delay is in milliseconds, and delay <= 0 executes at once. The ThreadTask wrapper lets
     * remove find the task by its original Runnable.
     */
    public void post(@NonNull  final Runnable runnable, @NonNull final String name, @NonNull final ExecutorType type, long delay)
    {
        // The executor is chosen when the delay ends, not now. For example, with delay 500 the
        // internal thread waits 500 ms and then calls getExecutor(type).
        if ( delay > 0 )
        {
            // The ThreadTask is only created when the delay expires, so remove cannot reach the
            // task before then.
            getInternalHandler().postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    getExecutor( type ).execute( new ThreadTask( runnable, name ) );
                }
            }, delay );
        }
        else
        {

            // The ThreadTask wrapper carries the cancel flag that remove sets, and it renames the
            // worker thread while the task runs.
            getExecutor( type ).execute( new ThreadTask( runnable, name ) );
        }
    }

    /**
     * Mark the works in pools as cancelled and remove from pool's work queue.
     */
    public synchronized void remove( @NonNull Runnable runnable )
    {
        // Synchronized on the manager so that two remove calls do not interleave. Only the cached,
        // fixed and background pools are searched, not the scheduled executor.
        if ( cachedPool != null )
        {
            removeFromQueue( cachedPool.getQueue(), runnable );
            cachedPool.remove( runnable );
        }
        if ( fixedPool != null )
        {
            removeFromQueue( fixedPool.getQueue(), runnable );
            fixedPool.remove( runnable );
        }
        if ( backgroundPool != null )
        {
            removeFromQueue( backgroundPool.getQueue(), runnable );
            backgroundPool.remove( runnable );
        }
    }

    /**
     * Compares by identity with the original Runnable and flags every match, so a Runnable posted
     * twice is cancelled in both places. Flagged tasks stay in the queue and return at once when a
     * worker takes them. A task that is already running is not stopped.
     */
    private void removeFromQueue( BlockingQueue<Runnable> queue, Runnable runnable )
    {
        if ( queue != null && queue.size() > 0 )
        {
            for ( Runnable r : queue )
            {
                // Entries that are not ThreadTasks, such as those queued by the RxJava schedulers,
                // are left untouched.
                if ( r instanceof ThreadTask )
                {
                    ThreadTask task = ( ThreadTask ) r;
                    if ( task.getTask() == runnable )
                    {
                        task.setCancelled( true );
                    }
                }
            }
        }
    }

    /**
     * Gets the number of CPU cores, capped at MAX_THREADS.
     */
    private static int getCpuCount()
    {
        // The check is not locked, so two threads may both compute the count. Both write the same
        // value.
        if ( cpuCount == 0 )
        {
            File[] files = null;
            // Listing sysfs counts as a disk read under StrictMode. allowThreadDiskReads returns
            // the previous policy, which the finally block restores even if the listing throws.
            StrictMode.ThreadPolicy threadPolicy =
                    StrictMode.allowThreadDiskReads();
            try
            {
                // Get directory containing CPU info
                File dir = new File( CPU_DIR_PATH );
                // Filter to only list the devices we care about
                final Pattern pattern = Pattern.compile( CPU_NAME_REGEX );
                files = dir.listFiles( new FilenameFilter()
                {
                    public boolean accept( File dir, String name )
                    {
                        return pattern.matcher( name ).matches();
                    }
                } );

            }
            catch ( Throwable ignored )
            {

            }
            finally
            {
                StrictMode.setThreadPolicy( threadPolicy );
            }

            // The count is 0 when the listing returned null or threw, which leaves the decision to
            // availableProcessors. For example, 6 processors and 8 cpu directories give min(4,
            // max(6, 8)) = 4. A 2-core device gives min(4, 2) = 2.
            int cpus = files != null ? files.length : 0;

            //Use the max between files length and available processors
            cpuCount = Math.min( MAX_THREADS, Math.max( Math.max( 1, Runtime.getRuntime().availableProcessors() ), cpus ) );
        }
        return cpuCount;
    }

    /**
     * A scheduler backed by the cached pool.
     */
    /*package*/ Scheduler getImmediateScheduler()
    {
        // Built on the first call by wrapping the executor with Schedulers.from, and stored in a
        // static field. Later calls return the same Scheduler. The normal and background
        // schedulers below follow the same pattern.
        if ( immediateScheduler == null )
        {
            immediateScheduler = Schedulers.from( getExecutor( ExecutorType.IMMEDIATE ) );
        }
        return immediateScheduler;
    }

    /**
     * A scheduler to execute normal-level tasks concurrently.
     */
    /*package*/ Scheduler getNormalScheduler()
    {
        if ( normalScheduler == null )
        {
            normalScheduler = Schedulers.from( getExecutor( ExecutorType.NORMAL ) );
        }
        return normalScheduler;
    }

    /**
     * A scheduler to execute low-level tasks concurrently.
     */
    /*package*/ Scheduler getBackgroundScheduler()
    {
        if ( backgroundScheduler == null )
        {
            backgroundScheduler = Schedulers.from( getExecutor( ExecutorType.BACKGROUND ) );
        }
        return backgroundScheduler;
    }

    /**
     * Intentionally empty. It runs on the worker thread before each task of the three monitored
     * pools.
     */
    @Override
    public void beforeExecute( Thread t, Runnable r )
    {

    }

    @Override
    public void afterExecute( Runnable r, Throwable t )
    {

    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates exactly one
     * manager without explicit locking.
     */
    private static class ManagerHolder
    {
        public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

}
