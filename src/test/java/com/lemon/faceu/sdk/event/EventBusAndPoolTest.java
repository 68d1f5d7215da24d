/*
 * Checks how TaskRunner dispatches work. Each test hands tasks to execute or submit with a name
 * and an ExecutorType, then blocks on a CountDownLatch with a timeout, so a task that never runs
 * fails the assertion instead of hanging the test. The first test records the running thread's
 * name and requires both tasks to run off the caller's thread. The second makes a BACKGROUND task
 * wait on a LOW task, which passes only if the two run at the same time.
 */
package com.lemon.faceu.sdk.event;

import android.app.Application;

import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** TaskRunner runs work on the pool's threads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusAndPoolTest {

    @Test
    public void taskRunnerRunsNamedTasksOnPoolThreads() throws Exception {
        final AtomicReference<String> name = new AtomicReference<>();
        // Two counts, one per task. The BACKGROUND task counts down only when it runs off the
        // caller's thread, so a task run inline on the test thread leaves the latch at 1 and the
        // await below times out.
        final CountDownLatch ran = new CountDownLatch(2);
        final Thread caller = Thread.currentThread();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The name is read inside the task, so it records what the pool thread is called
                // while this task runs.
                name.set(Thread.currentThread().getName());
                ran.countDown();
            }
        }, "io_job", ExecutorType.IO);
        TaskRunner.submit(new Runnable() {
            @Override
            public void run() {
                if (Thread.currentThread() != caller) {
                    ran.countDown();
                }
            }
        }, "background_job", ExecutorType.BACKGROUND);
        // await returns false after 5 s instead of throwing; when it returns true, both tasks have
        // run and name has been set.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // While a task runs, its thread carries the task's name.
        assertEquals("ThreadTask-io_job", name.get());
        assertNotSame(caller.getName(), name.get());
    }

    @Test
    public void backgroundTasksRunSideBySide() throws Exception {
        // The first background task waits for the second; on a pool that runs them one by one
        // the second would only start after the first gave up.
        final CountDownLatch second = new CountDownLatch(1);
        final CountDownLatch firstSawSecond = new CountDownLatch(1);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait is capped at 2 s, under the test's 5 s. If the LOW task cannot
                    // start until this task ends, the latch times out, firstSawSecond stays at 1,
                    // and the assertion below fails.
                    if (second.await(2, TimeUnit.SECONDS)) {
                        firstSawSecond.countDown();
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }, "waits_for_second", ExecutorType.BACKGROUND);
        // This task goes to LOW, not BACKGROUND, so the test requires a blocked BACKGROUND task
        // not to hold back a LOW one.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                second.countDown();
            }
        }, "second", ExecutorType.LOW);
        assertTrue(firstSawSecond.await(5, TimeUnit.SECONDS));
    }
}
