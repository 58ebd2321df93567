package com.nordarex.tsdk.crypto

/** Where a [DecodeLambda] gets its bindings from. */
interface BindingSource {
    companion object {
        // A binding's name sits in the hidden string table.
        @JvmStatic
        fun resolve(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException()
    }
}
