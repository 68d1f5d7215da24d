/*
 * Debug wrapper for a ThreadPlus that logs the running-task counter before and after the owner's
 * run, and logs rather than rethrows any Exception, so the pool thread carries on.
 */
package com.bytedance.tea.thread;

import com.bytedance.tea.common.utility.Logger;

class TrackedTask implements Runnable {

    final ThreadPlus owner;

    TrackedTask(ThreadPlus owner){
        this.owner = owner;
    }


    @Override
    public void run() {
        Logger.d("ThreadPlus", "thread count: " + ThreadPlus.threadCount.incrementAndGet());

        try {
            owner.run();
        } catch (Exception e) {
            Logger.d("ThreadPlus", "Thread crashed!", e);
        }

        Logger.d("ThreadPlus", "thread count: " + ThreadPlus.threadCount.decrementAndGet());
    }

}
