package com.lemon.faceu.sdk.threadpool;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Points RxJava's default schedulers at this app's pools, either by overwriting the static fields
 * or through plugin hooks.
 */
public final class SchedulerInitializer {
    // RxJava scheduler field names
    static final String SINGLE = "SINGLE";
    static final String COMPUTATION = "COMPUTATION";
    static final String IO = "IO";
    static final String TRAMPOLINE = "TRAMPOLINE";
    static final String NEW_THREAD = "NEW_THREAD";

    /**
     * 替换RxJava的ExecutorService
     * Rxjava has "SINGLE", "COMPUTATION", "IO", "NEW_THREAD" scheduler in android.
     */
    public static void replaceRxSchedulers() {
        // COMPUTATION goes to the background pool, IO to the cached pool and NEW_THREAD to the
        // fixed pool. SINGLE and TRAMPOLINE are left unchanged.
        setSchedulerField(COMPUTATION, ThreadPoolManager.getInstance().getBackgroundScheduler());
        setSchedulerField(IO, ThreadPoolManager.getInstance().getImmediateScheduler());
        setSchedulerField(NEW_THREAD, ThreadPoolManager.getInstance().getNormalScheduler());
    }

    private static void setSchedulerField(String name, Scheduler scheduler) {
        try {
            Field schedulers = Schedulers.class.getDeclaredField(name);
            schedulers.setAccessible(true);

            // The Schedulers fields are static final. Where Field has a "modifiers" field (Java 8
            // to 11) the FINAL bit is cleared first; ART has none and set() writes an accessible
            // final field there, while Java 12 and later refuse the set. Failures are only
            // printed, and the field keeps its previous scheduler.
            try {
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(schedulers, schedulers.getModifiers() & ~Modifier.FINAL);
            } catch (NoSuchFieldException ignored) {
            }

            schedulers.set(null, scheduler);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在RxJava方法调用中设置Hook提供定制的线程调度
     */
    public static void overrideRxSchedulerHooks() {
        // Each hook ignores the scheduler it is given and always returns the matching pool-backed
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) throws Exception {
                return ThreadPoolManager.getInstance().getBackgroundScheduler();
            }
        });
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) throws Exception {
                return ThreadPoolManager.getInstance().getImmediateScheduler();
            }
        });
        RxJavaPlugins.setNewThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) throws Exception {
                return ThreadPoolManager.getInstance().getNormalScheduler();
            }
        });
    }
}
