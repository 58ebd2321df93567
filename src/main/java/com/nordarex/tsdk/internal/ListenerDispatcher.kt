package com.nordarex.tsdk.internal

/**
 * Holds the function that receives the SDK's redacted log messages.
 */
object ListenerDispatcher {
    private var logFunction: ((String) -> Unit)? = null

    @JvmStatic
    @Synchronized
    fun setLogFunction(fn: (String) -> Unit) {
        logFunction = fn
    }
}
