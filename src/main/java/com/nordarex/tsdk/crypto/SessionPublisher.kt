/*
 * Logs an event, wraps the controller's session in a SessionStream and hands it to
 * SessionPipeline; start and invoke run this same step.
 */
package com.nordarex.tsdk.crypto

/** Publishes a stream for the controller's session. */
internal class SessionPublisher(
    private val controller: TransactionController,
) : () -> Unit {

    fun start() = publishSession()

    private fun publishSession() {
        ErrorLogger.logEvent(130022)
        SessionPipeline.publish(SessionStream(TransactionController.sessionOf(controller)))
    }

    override fun invoke() {
        publishSession()
    }
}
