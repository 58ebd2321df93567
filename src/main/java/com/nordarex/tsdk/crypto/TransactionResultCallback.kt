package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

internal class TransactionResultCallback(
    private val session: TransactionSession,
    private val onResult: (TransactionResult) -> Unit
) : (Record) -> Unit {

    override fun invoke(record: Record) {
        session.nfc.shutdown()
        CallbackRunner.post(CancelAction(session, onResult, record))
    }
}
