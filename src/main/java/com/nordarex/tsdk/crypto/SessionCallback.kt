package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure

/** Lifecycle callbacks of a [PaymentSession] (start: activated, stop: finished), handed to its [SecureChannel]. */
class SessionCallback(private val session: PaymentSession, private val onEvent: (TimedRecord) -> Unit) : Lifecycle {
    override fun stop() {
        if (PaymentSession.stateOf(session).get() == FlowState.ACTIVE) {
            synchronized(PaymentSession.stateOf(session)) {
                PaymentSession.payloadSinkOf(session).accept(Payload4.FINISHED)
            }
        }
        onEvent(
            Dispatcher7.Factory.dispatch(
                arrayOf<Any?>(ResultKind2.SESSION, 0L, null, ResultStatus.COMPLETED, null, null),
                -1265766769, 1265766769, System.currentTimeMillis().toInt()
            ) as TimedRecord
        )
    }

    override fun start() {
        if (PaymentSession.stateOf(session).get() != FlowState.ACTIVE) return
        synchronized(PaymentSession.stateOf(session)) {
            PaymentSession.payloadSinkOf(session).accept(Payload4.ACTIVATED)
        }
    }
}


/**
 * Internal code reports a SessionSource, and the wrapped callback receives it as a failure with
 * the session unchanged.
 */
internal class SessionSourceCallback(
    private val function: (TerminalSession?, SessionActivationFailure?) -> Unit,
) : (TerminalSession?, SessionSource?) -> Unit {

    // A missing source is passed on as a null failure.
    override fun invoke(p1: TerminalSession?, p2: SessionSource?) {
        function(p1, p2?.asFailure())
    }
}
