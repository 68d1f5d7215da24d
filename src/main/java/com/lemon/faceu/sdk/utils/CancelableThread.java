/*
 * The final run calls doWork, passes any Exception to onError, then calls onFinished either way;
 * cancel only sets the flag that doWork must check.
 */
package com.lemon.faceu.sdk.utils;

/**
 * 可中断的线程
 */
public abstract class CancelableThread extends Thread {
  private boolean canceled = false;

  public boolean isCanceled() {
    return canceled;
  }

  public CancelableThread(String name) {
    super(name);
  }

  public void cancel() {
    canceled = true;
    // notifyAll must hold this object's monitor, and it wakes any thread waiting on it so that
    // thread can see the flag.
    synchronized (this) {
      notifyAll();
    }
  }

  @Override
  public final void run() {
    try {
      doWork();
    } catch (Exception e) {
      onError(e);
    } finally {
      onFinished();
    }
  }

  protected abstract void doWork() throws Exception;

  protected abstract void onFinished();

  protected abstract void onError(Exception e);
}
