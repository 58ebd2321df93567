package com.nordarex.tsdk.crypto

/** A card-data record whose fields are read through the hidden dispatch table. */
interface MaskDecoder {
    companion object {
        // Each selector names a field whose layout sits in the hidden tables.
        @JvmStatic
        fun decode(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden field table")
    }
}
