package com.nordarex.tsdk.crypto

/** A transaction error with only a message. */
class GenericError(override val message: String?) : TransactionError()
