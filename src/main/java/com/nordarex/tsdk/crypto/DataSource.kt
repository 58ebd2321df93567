package com.nordarex.tsdk.crypto

/** A source of bytes that is closed after reading. */
interface DataSource : java.io.Closeable {
    override fun close() {}

    companion object {
        // The selector names an entry of the hidden class table.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
