/*
 * Ties a cancel-reason stream to a timed listener: construction creates and starts the listener,
 * and each accepted reason is routed through setReason. USER cancels the listener if the stored
 * reason is TIMEOUT, while a second USER in a row is reported and thrown as error 10015, leaving
 * the stored reason unchanged.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import com.nordarex.tsdk.crypto.CancelTrigger as CancelReason

internal class CancelSink(
    sessionFactory: SessionFactory,
    timeout: Int,
    callback: () -> Unit
) : Sink<CancelReason> {

    private lateinit var reason: CancelReason
    private val listener: Listener2

    init {
        listener = sessionFactory.create(timeout, TintEvent.NAVIGATION) { callback() }
        setReason(CancelReason.TIMEOUT)
    }

    override fun accept(value: CancelReason?) {
        // A null value fails the cast and throws before any state changes.
        setReason(value as CancelReason)
    }

    @Synchronized
    private fun setReason(newReason: CancelReason) {
        // The previous reason is checked before the new one is stored
        when (newReason) {
            CancelReason.TIMEOUT -> startListener()
            CancelReason.USER -> notifyListener()
        }
        reason = newReason
    }

    private fun startListener() {
        listener.start()
    }

    private fun notifyListener() {
        when (reason) {
            CancelReason.TIMEOUT -> listener.cancel()
            else -> {
                val exception = TerminalException(10015, reason.toString(), null)
                EventReporter.report(exception)
                throw exception
            }
        }
    }
}
