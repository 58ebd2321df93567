package com.nordarex.tsdk.crypto

/** A digest of a payload under a key chunk; [KeyedByteCipher] computes it with [StringDecoder11]. */
interface KeyedDigest {
    fun parameters(): DigestParameters

    fun compute(chunk: ByteArray, payload: ByteArray): ByteArray

    companion object {
        // The selectors pick a method from the SDK's hidden class table.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            throw UnsupportedOperationException()
    }
}
