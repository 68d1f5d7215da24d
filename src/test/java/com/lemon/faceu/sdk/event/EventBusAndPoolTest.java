package com.lemon.faceu.sdk.event;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import com.lemon.faceu.common.event.CompositionEvent;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The event bus delivers an event to the listeners of its id (in order, until one consumes it),
 * on the caller's thread or on a looper; TaskRunner runs work on the pool's threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusAndPoolTest {

    @Test
    public void listenersOfTheIdGetTheEventUntilOneConsumesIt() {
        final List<String> calls = new ArrayList<>();
        EventListener first = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                calls.add("first:" + ((CompositionEvent) eventData).isOpen());
                return false;
            }
        };
        EventListener consumer = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                calls.add("consumer");
                return true;
            }
        };
        EventListener last = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                calls.add("last");
                return false;
            }
        };
        EventListener other = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                calls.add("other");
                return false;
            }
        };
        EventBus bus = EventBus.getInstance();
        bus.register(CompositionEvent.ID, first);
        bus.addListener(CompositionEvent.ID, consumer);
        bus.register(CompositionEvent.ID, last);
        bus.register("OtherEvent", other);

        assertTrue(EventCenter.getInstance().post(new CompositionEvent(true)));
        assertEquals("[first:true, consumer]", calls.toString());

        bus.unregister(CompositionEvent.ID, consumer);
        calls.clear();
        bus.publish(new CompositionEvent(true));
        assertEquals("[first:true, last]", calls.toString());

        bus.unregister(CompositionEvent.ID, first);
        bus.removeListener(CompositionEvent.ID, last);
        bus.unregister("OtherEvent", other);
    }

    @Test
    public void postOnLooperDeliversOnThatLoopersThread() throws Exception {
        HandlerThread thread = new HandlerThread("bus-test");
        thread.start();
        Looper looper = thread.getLooper();
        final AtomicReference<Thread> seen = new AtomicReference<>();
        final CountDownLatch delivered = new CountDownLatch(1);
        EventListener listener = new EventListener() {
            @Override
            public boolean onEvent(EventData eventData) {
                seen.set(Thread.currentThread());
                delivered.countDown();
                return false;
            }
        };
        EventBus.getInstance().register(CompositionEvent.ID, listener);
        EventBus.getInstance().postOnLooper(new CompositionEvent(true), looper);
        Shadows.shadowOf(looper).idle();
        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertSame(thread, seen.get());
        EventBus.getInstance().unregister(CompositionEvent.ID, listener);
        thread.quit();
    }

    @Test
    public void taskRunnerRunsNamedTasksOnPoolThreads() throws Exception {
        final AtomicReference<String> name = new AtomicReference<>();
        final CountDownLatch ran = new CountDownLatch(2);
        final Thread caller = Thread.currentThread();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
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
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // While a task runs, its thread carries the task's name.
        assertEquals("ThreadTask-io_job", name.get());
        assertNotSame(caller.getName(), name.get());
    }
}
