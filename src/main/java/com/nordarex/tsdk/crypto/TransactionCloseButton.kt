package com.nordarex.tsdk.crypto

/** Store key of the step factory's holder; its id sits in the hidden string table. */
object TransactionCloseButton {
    @JvmStatic
    fun current(): Container = throw UnsupportedOperationException("hidden container key")
}
