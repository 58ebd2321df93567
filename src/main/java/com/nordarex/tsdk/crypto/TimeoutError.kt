package com.nordarex.tsdk.crypto

/** A transaction step ran out of time. */
class TimeoutError(override val message: String?) : TransactionError()
