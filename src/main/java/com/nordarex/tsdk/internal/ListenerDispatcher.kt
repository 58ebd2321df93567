package com.nordarex.tsdk.internal

/**
 * Holds the function that receives the SDK's redacted log messages, and hands it to the crypto
 * package's [com.nordarex.tsdk.crypto.ListenerDispatcher], which writes those lines.
 */
object ListenerDispatcher {
    private var logFunction: ((String) -> Unit)? = null

    @JvmStatic
    @Synchronized
    fun setLogFunction(fn: (String) -> Unit) {
        logFunction = fn
        com.nordarex.tsdk.crypto.ListenerDispatcher.setSink(fn)
    }
}
