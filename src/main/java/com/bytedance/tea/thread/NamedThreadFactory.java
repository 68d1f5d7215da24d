/*
 * Creates threads named prefix-1, prefix-2 and so on from a per-factory atomic counter, so names
 * stay unique even when threads are created concurrently.
 */
package com.bytedance.tea.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {


    public NamedThreadFactory(String prefix, boolean daemon){
        this.prefix = prefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        int count = threadCount.incrementAndGet();
        String name = prefix + "-" + count;
        Thread t = new Thread(r, name);

        // With daemon false, a thread that inherited daemon status or a non-normal priority from
        // its creator is reset; with daemon true the inherited settings are kept unchanged.
        if(!daemon){
            if(t.isDaemon()){
                t.setDaemon(false);
            }

            // Set normal Priority
            if(t.getPriority() != Thread.NORM_PRIORITY){
                t.setPriority(Thread.NORM_PRIORITY);
            }
        }

        return t;
    }

    private String prefix;
    private boolean daemon;

    private AtomicInteger threadCount = new AtomicInteger();

}
