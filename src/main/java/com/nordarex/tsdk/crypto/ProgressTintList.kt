package com.nordarex.tsdk.crypto

/** A status entry: its numeric code and message. Entries are looked up by code. */
interface ProgressTintList {
    fun code(): Number?
    fun message(): String?

    companion object {
        /** The entries sit behind the hidden class table. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            throw UnsupportedOperationException()
        }
    }
}
