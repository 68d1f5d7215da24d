/*
 * Collects Runnables from any thread and runs them all later in one batch, holding the list's lock
 * throughout.
 */
package com.lemon.faceu.sdk.utils;

import java.util.ArrayList;
import java.util.List;

public class RunnableQueue {
  final List<Runnable> tasks = new ArrayList<>();

  public void addTask(Runnable task) {
    synchronized (tasks) {
      tasks.add(task);
    }
  }

  public void runAllTasks() {
    synchronized (tasks) {
      if (tasks.size() == 0) return;
      int sizeBefore = tasks.size();
      // Size is checked on every pass, so a task added on the same thread during the run also
      // runs; the size check after the loop then throws and leaves the list uncleared.
      for (int i = 0; i < tasks.size(); i++) {
        tasks.get(i).run();
      }
      int sizeAfter = tasks.size();
      if (sizeBefore != sizeAfter) {
        throw new RuntimeException("can't add runnable to list when it call all runnable!");
      }
      tasks.clear();
    }
  }

  public void clear() {
    synchronized (tasks) {
      tasks.clear();
    }
  }
}
