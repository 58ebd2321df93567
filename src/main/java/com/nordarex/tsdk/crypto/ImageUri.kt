package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation

/** An image source whose loading runs in the hidden machinery; its continuations resume through [execute]. */
class ImageUri {
    /** Runs the hidden load; it is looked up in the hidden class table, so this throws. */
    fun execute(arg: Any?, continuation: Continuation<Any?>): Any? =
        throw UnsupportedOperationException("hidden class table")

    companion object {
        @JvmStatic
        fun `access$3300`(uri: ImageUri, arg: Any?, continuation: Continuation<Any?>): Any? = uri.execute(arg, continuation)
    }
}
