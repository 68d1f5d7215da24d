/*
 * Runs callbacks on the main thread through one lazily created Handler bound to the main Looper.
 * postToUiThread always queues the block for a later loop turn, while runOnUiThread runs it inline
 * when already on the main thread with no delay.
 */
package com.lemon.permission

import android.os.Handler
import android.os.Looper

private val UIHandler by lazyOf(Handler(Looper.getMainLooper()))

fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * 强制将Runnable投递到UI线程进行异步执行，用于需要强制推送到下一个消息循环中的场景
 * @param delay  延迟执行时间，单位ms
 * @param block  需要执行的任务
 */
fun postToUiThread(delay: Long = 0, block: () -> Unit) {
    // A zero or negative delay is treated as no delay and posted at once.
    if (delay > 0) {
        UIHandler.postDelayed({ block() }, delay)
    } else {
        UIHandler.post { block() }
    }
}

/**
 * 在UI线程中执行Runnable，如果当前线程就是UI线程并且delay=0，则会立即执行，否则会推送到UI线程
 * @param delay  延迟执行时间，单位ms
 * @param block  需要执行的任务
 */
fun runOnUiThread(delay: Long = 0, block: () -> Unit) {
    if (delay > 0) {
        UIHandler.postDelayed({ block() }, delay)
    } else if (isMainThread()) {
        block()
    } else {
        UIHandler.post { block() }
    }
}
