package com.nordarex.tsdk.internal

import com.nordarex.tsdk.crypto.ErrorLines

/**
 * Holds the function that receives the SDK's log messages.
 */
object ListenerRegistry {
    private var logFunction: ((String) -> Unit)? = null

    @JvmStatic
    @Synchronized
    fun setLogFunction(fn: (String) -> Unit) {
        logFunction = fn
    }

    /** Hands [message], reported under [kind], to the log function, if one is set; [cause]'s stack trace follows it. */
    @JvmStatic
    @Synchronized
    fun publish(kind: ErrorLines, message: String, cause: Throwable?) {
        logFunction?.invoke(if (cause == null) message else message + "\n" + cause.stackTraceToString())
    }
}
