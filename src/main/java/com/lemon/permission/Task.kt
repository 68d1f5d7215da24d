/*
 * runTask is the one place that logs failures, and runInUI, runInBackground and runAsync all go
 * through it. runSafely drops failures without logging, and tryCatching hands them to the caller's
 * handler. runAsync's threads come from a cached pool built on first use.
 */
package com.lemon.permission

import android.util.Log
import java.util.concurrent.Executors

/**
 * Task helpers: run a block and keep its failure from reaching the caller, on this thread, on the
 * UI thread or on a background thread.
 */
private const val TAG = "TaskKt"

/**
 * newCachedThreadPool reuses idle threads and starts a new one whenever all are busy, so
 * concurrent runAsync calls do not queue.
 */
private val backgroundExecutor by lazy { Executors.newCachedThreadPool() }

/** Runs block now; an exception it throws is logged and dropped. */
fun runTask(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        Log.e(TAG, "task failed", e)
    }
}

/** Runs block on the UI thread (at once when already on it), its failure dropped. */
fun runInUI(block: () -> Unit) = runOnUiThread { runTask(block) }

/** Runs block in a later message of the UI thread. */
fun runDelayed(delay: Long = 0, block: () -> Unit) = postToUiThread(delay, block)

/** Runs block on the current (background) thread, its failure dropped. */
fun runInBackground(block: () -> Unit) = runTask(block)

/** Runs block on a background thread, its failure dropped. */
fun runAsync(block: () -> Unit) {
    backgroundExecutor.execute { runTask(block) }
}

/** What to do when the block of [tryCatching] throws. */
class CatchScope {
    /**
     * PublishedApi lets the inline tryCatching read this internal field from calling modules.
     */
    @PublishedApi
    internal var onException: ((Exception) -> Unit)? = null

    fun onException(handler: (Exception) -> Unit) {
        onException = handler
    }
}

/** Runs block; when it throws, the handler set by onException in scope gets the exception. */
inline fun tryCatching(block: () -> Unit, scope: CatchScope.() -> Unit) {
    try {
        block()
    } catch (e: Exception) {
        // The scope lambda runs only after a failure. When it sets no handler the exception is
        // dropped, and when it sets two the last one wins.
        CatchScope().apply(scope).onException?.invoke(e)
    }
}

/** Something started that can be called off. */
interface Cancelable {
    fun cancel()

    companion object {
        fun create(block: () -> Unit): Cancelable = object : Cancelable {
            // Every cancel call runs block again; nothing limits it to once.
            override fun cancel() = block()
        }
    }
}

/** Runs block; an exception it throws is dropped. */
inline fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Exception) {
    }
}
