/*
 * Unless the session is already disposed, shuts the NFC reader down and posts the error to the
 * caller as a failed transaction.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TransactionResult

class ExceptionNotifier(
    private val session: TransactionSession,
    private val onResult: (TransactionResult) -> Unit
) : ErrorHandler() {

    override fun exceptionHandler(throwable: Throwable) {
        if (session.active.get()) return
        session.nfc.shutdown()
        CallbackRunner.post(FailureNotifier(onResult, throwable))

    }
}
