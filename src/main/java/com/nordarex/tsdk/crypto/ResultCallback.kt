/*
 * True starts NFC reading with each read routed to session dispatch; false stops reading.
 */
package com.nordarex.tsdk.crypto

internal class ResultCallback(private val session: TransactionSession) : (Boolean) -> Unit {

    override fun invoke(p0: Boolean) {
        if (p0) {
            session.nfc.startReading(EventDispatchReference(session))
        } else session.nfc.stopReading()
    }
}
