package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener
import com.nordarex.tsdk.api.callbacks.TransactionResult
import com.nordarex.tsdk.api.callbacks.UiMessage
import com.nordarex.tsdk.api.models.TransactionParameters
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Terminal session that starts payment transactions and returns its reference for each of them.
 */
class TransactionSession internal constructor(
    private val validUntil: Long,
    @JvmField var reference: String,
    internal val nfc: NfcReadable = NfcReaderController(),
    private val launcher: RequestLauncher = SerialRequestLauncher
) : TerminalSession {

    // Set once the session is disposed; later transactions are cancelled right away.
    internal val active: AtomicBoolean = AtomicBoolean(false)

    override fun getValidUntil(): Long = validUntil

    override fun deactivate() {
        // The terminal binding is only cancelled while the session has not been disposed.
        if (!active.get()) {
            try {
                TerminalBinding.instance.cancel()
            } catch (exception: Exception) {
                ErrorReporter.report(LogCategory.TERMINAL, "${exception.message}")
            }
        }
    }

    fun setActive() {
        active.set(true)
    }

    override fun startTransaction(
        params: TransactionParameters, onUiMessage: (UiMessage) -> Unit,
        onPinLaunch: PinPadLaunchRequestListener?, onResult: (TransactionResult) -> Unit
    ): String {
        if (active.get()) {
            CallbackRunner.post(CancelledNotifier(onResult))
            return reference
        }
        launcher.launch(ExceptionNotifier(this, onResult),
            TransactionStarter(onPinLaunch, params, this, onUiMessage, onResult))
        return reference
    }

    internal fun dispatch(result: ReadResult) {
        try {
            TerminalBinding.instance.handleReadResult(result)
        } catch (exception: Exception) {
            ErrorReporter.report(LogCategory.TERMINAL, "${exception.message}")
        }
    }
}
