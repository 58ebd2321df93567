package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionCancelReason
import com.nordarex.tsdk.api.callbacks.TransactionCancelled
import com.nordarex.tsdk.api.callbacks.TransactionResult

@Suppress("KDocUnresolvedReference")
/**
 * Reports a transaction started on a disposed session as cancelled.
 */
internal class CancelledNotifier(
    private val onResult: (TransactionResult) -> Unit
) : () -> Unit {

    override fun invoke() {
        onResult(TransactionCancelled(TransactionCancelReason.TERMINAL_DISPOSED))
    }
}
