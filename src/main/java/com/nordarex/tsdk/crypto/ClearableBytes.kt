package com.nordarex.tsdk.crypto

import java.io.Closeable

/** Bytes that can be overwritten, read back and marked cleared; [ApplicationFilter] is one. */
internal interface ClearableBytes : Closeable {
    fun overwrite(bytes: ByteArray)

    fun isCleared(): Boolean

    fun bytes(): ByteArray

    fun markCleared()

    /** The interface's default bodies; they sit behind the SDK's hidden class table. */
    object Defaults {
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            throw UnsupportedOperationException()
    }
}
