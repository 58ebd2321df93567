/*
 * Delivers an error caught by ExceptionNotifier to the caller's result callback, as a
 * TransactionFailed with an empty byte array, the INTERNAL_ERROR cause and the original throwable.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionErrorCause
import com.nordarex.tsdk.api.callbacks.TransactionFailed
import com.nordarex.tsdk.api.callbacks.TransactionResult

@Suppress("KDocUnresolvedReference")
/**
 * Reports an internal error as a failed transaction.
 */
internal class FailureNotifier(
    private val onResult: (TransactionResult) -> Unit,
    private val error: Throwable
) : () -> Unit {

    override fun invoke() {
        onResult(
            TransactionFailed(
                ByteArray(0),
                TransactionErrorCause.INTERNAL_ERROR, error
            )
        )
    }
}
