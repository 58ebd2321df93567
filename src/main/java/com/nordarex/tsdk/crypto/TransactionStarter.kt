/*
 * Runs on the launcher that startTransaction hands it to, with an ExceptionNotifier as error
 * handler; the binding then drives the transaction through the hub's callbacks.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener
import com.nordarex.tsdk.api.callbacks.TransactionResult
import com.nordarex.tsdk.api.callbacks.UiMessage
import com.nordarex.tsdk.api.models.TransactionParameters

/**
 * Builds the callback set for one transaction and starts it on the terminal binding
 * with the mapped transaction parameters.
 */
@Suppress("KDocUnresolvedReference")
internal class TransactionStarter(
    private val onPinLaunch: PinPadLaunchRequestListener?,
    private val params: TransactionParameters,
    private val session: TransactionSession,
    private val onUiMessage: (UiMessage) -> Unit,
    private val onResult: (TransactionResult) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Each callback holds the session, so disposing it suppresses later UI messages and
        // results; a PIN source is built only when a listener was given.
        val hub = CallbackHub(
            onTimed = UiMessageCallback(session, onUiMessage),
            onBoolean = ResultCallback(session),
            source = onPinLaunch?.let { listener -> toProvider(listener) },
            onRecord = TransactionResultCallback(session, onResult)
        )
        TerminalBinding.instance.start(
            TransactionRequestMapper.toTransactionRequest(params), hub
        )
    }

}
