/*
 * Relays the secure channel's lifecycle to the session. start publishes ACTIVATED and stop
 * publishes FINISHED to the payload sink, each only while the session is ACTIVE and under its
 * state lock.
 */
package com.nordarex.tsdk.crypto

/** Lifecycle callbacks of a [PaymentSession] (start: activated, stop: finished), handed to its [SecureChannel]. */
class SessionCallback(private val session: PaymentSession, private val onEvent: (TimedRecord) -> Unit) : Lifecycle {
    override fun stop() {
        if (PaymentSession.stateOf(session).get() == FlowState.ACTIVE) {
            synchronized(PaymentSession.stateOf(session)) {
                PaymentSession.payloadSinkOf(session).accept(Payload4.FINISHED)
            }
        }
        // The completion record goes to onEvent on every stop, whatever the session state.
        onEvent(
            Dispatcher7.Factory.dispatch(
                arrayOf<Any?>(RecordOutcome.SESSION, 0L, null, RecordOutcomeStatus.COMPLETED, null, null),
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

