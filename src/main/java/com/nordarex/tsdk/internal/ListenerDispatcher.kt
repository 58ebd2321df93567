package com.nordarex.tsdk.internal

/**
 * Hands the function that receives the SDK's redacted log messages to the crypto package's
 * [com.nordarex.tsdk.crypto.ListenerDispatcher], which writes those lines.
 */
object ListenerDispatcher {
    @JvmStatic
    @Synchronized
    fun setLogFunction(fn: (String) -> Unit) {
        com.nordarex.tsdk.crypto.ListenerDispatcher.setSink(fn)
    }
}
