package com.nordarex.tsdk.crypto

/** Where a transaction stands. */
enum class TransactionState {
    ACTIVE,
    CANCELLED,
    COMPLETED,
}
