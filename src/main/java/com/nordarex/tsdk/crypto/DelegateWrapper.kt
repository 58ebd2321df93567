package com.nordarex.tsdk.crypto

/** A key that wraps how a card was read; like [OptionalRoute], its superclass always receives null. */
class DelegateWrapper(private val delegate: Delegate2?) : AbstractSerial(null) {
    companion object {
        /** Every key pair reads the wrapped [Delegate2]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as DelegateWrapper).delegate
    }
}
