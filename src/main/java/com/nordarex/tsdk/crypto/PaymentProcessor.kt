package com.nordarex.tsdk.crypto

/** Runs a payment's steps for a session; [DEFAULT] is the one in use. Its steps are reached through the hidden dispatch table. */
object PaymentProcessor {
    @JvmField
    val DEFAULT = PaymentProcessor

    /** The hidden dispatch table's entry point; the table is not available. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? =
        throw UnsupportedOperationException("hidden method table")
}
