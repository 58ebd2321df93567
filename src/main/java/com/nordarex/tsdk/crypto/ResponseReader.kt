package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation

/** Reads a response; its suspending bodies sit behind the hidden method table, which is not available. */
internal class ResponseReader {
    companion object {
        @JvmStatic
        fun awaitResult(reader: ResponseReader, continuation: Continuation<*>): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun awaitResultFor(reader: ResponseReader, key: Any?, continuation: Continuation<*>): Any? =
            throw UnsupportedOperationException()
    }
}
