package com.lemon.permission

/**
 * The outcome of an unzip: the caller registers onSuccess/onError, the worker then reports
 * success or error to the registered handler.
 */
class UnzipResult<T, E> {
    private var successHandler: ((T) -> Unit)? = null
    private var errorHandler: ((E) -> Unit)? = null

    fun onSuccess(block: (T) -> Unit) {
        successHandler = block
    }

    fun onError(block: (E) -> Unit) {
        errorHandler = block
    }

    /**
     * A handler set after success or error is not called, and the last handler set wins.
     */
    fun success(value: T) {
        successHandler?.invoke(value)
    }

    fun error(error: E) {
        errorHandler?.invoke(error)
    }
}

/** Runs a task on the calling thread and reports its value or exception to doneCallback's handlers. */
object AsyncRunner {
    fun <T> execute(task: () -> T, doneCallback: UnzipResult<T, Exception>.() -> Unit) {
        // Handlers are registered before the task runs, so they are in place when the outcome is
        // reported.
        val outcome = UnzipResult<T, Exception>().apply(doneCallback)
        val value = try {
            task()
        } catch (e: Exception) {
            outcome.error(e)
            return
        }
        // Outside the try: an exception from the success handler reaches the caller, not the error
        // handler.
        outcome.success(value)
    }
}

/** The name of a zip entry as it is matched: with '/' as the only separator. */
object NameConverter {
    /**
     * "a\b.png" gives "a/b.png".
     */
    fun convert(name: String): String = name.replace('\\', '/')
}
