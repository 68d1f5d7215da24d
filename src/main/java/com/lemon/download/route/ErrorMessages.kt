package com.lemon.download.route

/**
 * A null message yields only the suffix, such as "(IOException)".
 */
fun buildMessage(message: String?, t: Exception): String {
    return formatMessage(message, t)
}

// Appends the exception's simple class name in parentheses to the (possibly absent) message
private fun formatMessage(message: String?, t: Exception): String {

    return (if (message != null) message else "") +
            "(" + t.javaClass.simpleName + ")"
}
