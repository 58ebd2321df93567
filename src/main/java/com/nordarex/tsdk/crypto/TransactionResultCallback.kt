/*
 * On the final record, shuts NFC down first, then posts CancelAction, which delivers the result
 * once and may release the binding.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

internal class TransactionResultCallback(
    private val session: TransactionSession,
    private val onResult: (TransactionResult) -> Unit
) : (AbstractRecord) -> Unit {

    override fun invoke(record: AbstractRecord) {
        session.nfc.shutdown()
        CallbackRunner.post(CancelAction(session, onResult, record))
    }
}
