/*
 * Queues tasks that worker threads poll in the background; a task whose shouldExecute returns true
 * is posted to a Handler on the given looper, so execute runs on that looper's thread. Workers
 * start on demand up to maxThreads and end after 60 empty polls of 2 seconds each.
 */
package com.draletro.beauty.gallery.cache;

import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class QueueWorker {
	final static String TAG = "QueueWorkerThread";
	
	static final int MAX_IDLE_CYCLES = 60;
	static final int POLL_TIMEOUT_MS = 2000;
	static final long OFFER_TIMEOUT_MS = 1;
	
	LinkedBlockingQueue<Task> taskQueue = new LinkedBlockingQueue<Task>();
	boolean paused = false;
	int maxThreads = 1;
	int priority = 1;
	String name = "";
	/**
	 * Used only as the monitor for pausing and resuming workers.
	 */
	Object lock = new byte[0];

	RunnableHandler handler;
	Vector<WorkerThread> workers = new Vector<WorkerThread>();

	public QueueWorker(int priority, String name) {
		this(priority, name, 1);
	}
	
	public QueueWorker(int priority, String name, int maxTasks) {
		this(priority, name, maxTasks, Looper.myLooper());
	}
	
	public QueueWorker(int priority, String name, int maxTasks, Looper looper) {
		this.maxThreads = maxTasks;
		this.name = name;
		this.priority = priority;

		handler = new RunnableHandler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null && msg.obj != null) {
					Task thread = (Task) msg.obj;
					thread.execute();
				}
			}
		};
	}
	
	public int getTaskCount() {
		return taskQueue.size();
	}
	
	public void clear() {
		taskQueue.clear();
	}
	
	/**
	 * Returns 0 on success, -1 for a null task, -2 if the queue refuses it within 1 ms, and -3 if
	 * offering throws.
	 */
	public int addTask(Task task) {
		if (task == null) {
			Logger.error(TAG, "add empty thread object");
			return -1;
		}
		
		try {
			if (!taskQueue.offer(task, OFFER_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				Logger.error(TAG, "add To Queue failed");
				return -2;
			}
		} catch (Exception e) {
			Logger.error(TAG, "add To Queue failed :" + e.getMessage());
			e.printStackTrace();
			return -3;
		}
		
		// Starts a worker if none exist, or one more while fewer than maxThreads are running; with
		// maxThreads 2 and one worker, the next queued task starts a second worker.
		if (workers.size() == 0 || 
				(taskQueue.size() > 0 && 
				maxThreads > workers.size())) {
			new WorkerThread().start();
		}
		
		return 0;
	}
	
	@Deprecated
	public boolean isIdle() {
		return workers == null || workers.size() == 0;
	}
	
	/**
	 * Only resuming wakes waiting workers; pausing takes effect when a worker next checks the flag
	 * before polling.
	 */
	public void setPaused(boolean pause) {
		synchronized (lock) {
			this.paused = pause;
			if (!paused) {
				synchronized(lock) {
					lock.notifyAll();
				}
			}
		}
	}
	
	public static interface Task {
		public boolean shouldExecute();
		public boolean execute();
	}
	
    final class WorkerThread extends Thread {
    	int idleCycles = MAX_IDLE_CYCLES;

    	WorkerThread() {
    		super(name);
    		setPriority(priority);
    		// The worker registers itself when constructed, before start, so addTask's size check
    		// counts it at once.
    		workers.add(this);
        }

        public void run() {
        	Task task = null;
        	
            while (idleCycles > 0) {         
                synchronized(lock) {
                	try {
                		if (paused) {
                			lock.wait();
                		}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                
                try {
					task = taskQueue.poll(POLL_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					e.printStackTrace();
					task = null;
				}

                if (task == null) {
                    idleCycles--;
                } else {
                	// reset the idle cycles
                    idleCycles = MAX_IDLE_CYCLES;
              
                    // Tasks that decline are dropped from the queue and never run.
                    if (task.shouldExecute()) {
                    	handler.sendMessage(handler.obtainMessage(0, task));
                    }
                }
            }
            workers.remove(this);
        }
    }
}
