package com.nordarex.tsdk.crypto

/** An error a transaction ends with; mapped to a Throwable and an ErrorCause in ResultMapper. */
sealed class TransactionError {
    abstract val message: String?
}
