package com.nordarex.tsdk.api

import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener
import com.nordarex.tsdk.api.callbacks.TransactionResult
import com.nordarex.tsdk.api.callbacks.UiMessage
import com.nordarex.tsdk.api.models.TransactionParameters

/**
 * Represents a Terminal Session, which is responsible for starting transactions
 *
 */
interface TerminalSession {

    /**
     * Starts a Transaction using the given [transactionParameters]
     *
     * @param onUiMessage The UI Callback
     * @param onTransactionResult The Transaction Result callback
     */
    fun startTransaction(
        transactionParameters: TransactionParameters,
        onUiMessage: (UiMessage) -> Unit,
        pinPadLaunchRequestListener: PinPadLaunchRequestListener? = null,
        onTransactionResult: (TransactionResult) -> Unit
    ): String

    /**
     * Gets the TimeStamp when the session becomes invalid.
     */
    fun getValidUntil(): Long

    /**
     * Deactivates the Terminal Session.
     *
     */
    fun deactivate()
}
