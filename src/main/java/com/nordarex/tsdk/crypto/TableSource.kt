package com.nordarex.tsdk.crypto

/** Where a [KeyBinding] takes its bytes from: the token's bytes and, for some sources, extra bytes. */
class TableSource(val token: ByteContainer, val extra: ByteContainer? = null) {
    companion object {
        /** The hidden table's entry point for the source's own bytes; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException()
    }
}
