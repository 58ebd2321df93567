package com.nordarex.tsdk.crypto

/** One data tag, known by its hex form. */
class DataTag(val hex: String) {
    companion object {
        /** Reads the hex form of the tag in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as DataTag).hex
    }
}
