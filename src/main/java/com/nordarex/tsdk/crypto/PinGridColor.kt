package com.nordarex.tsdk.crypto

/** One colour of the PIN grid; its values are read through the hidden dispatch table. */
class PinGridColor {
    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any>, first: Int, second: Int, seed: Int): Any =
            throw UnsupportedOperationException()
    }
}
