package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

@Suppress("KDocUnresolvedReference")
internal class CancelAction(
    private val session: TransactionSession,
    private val onResult: (TransactionResult) -> Unit,
    private val record: AbstractRecord
) : () -> Unit {

    override fun invoke() {
        // Only the first result is delivered; the session is marked disposed afterwards.
        if (!session.active.getAndSet(true)) {
            onResult(ResultMapper.map(record))
        }
        if (ReleasePolicy.shouldRelease(record)) {
            TerminalBinding.instance.release()
        }
    }
}
