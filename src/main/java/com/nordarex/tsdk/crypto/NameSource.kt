package com.nordarex.tsdk.crypto

/** A stored name; [NameRegistry] reads it through the hidden accessor of [resolve]. */
interface NameSource {
    companion object {
        @JvmStatic
        fun resolve(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden accessor table")
    }
}
