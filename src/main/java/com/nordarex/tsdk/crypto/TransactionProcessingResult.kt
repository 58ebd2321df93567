package com.nordarex.tsdk.crypto

/**
 * The SDK's own processing result of a transaction (not the public api.callbacks one, which has no NONE);
 * NONE stands for no result.
 */
enum class TransactionProcessingResult {
    NONE
}
