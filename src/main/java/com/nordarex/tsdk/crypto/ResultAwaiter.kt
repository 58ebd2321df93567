/*
 * Blocks up to 2000 ms on the launch-result future, then terminates the controller's stream as
 * cancelled or releases its session; start and invoke run the same path.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Waits up to two seconds for the launch result and reacts to a cancelled or proceeding launch. */
internal class ResultAwaiter(
    private val future: CompletableFuture<AbstractMarker>,
    private val controller: TransactionController,
) : () -> Unit {

    fun start() = awaitResult()

    private fun awaitResult() {
        // get throws TimeoutException when no result arrives within 2000 ms, and nothing here
        // catches it.
        val expiredFuture = future.get(2000L, TimeUnit.MILLISECONDS)
        if (expiredFuture is CancelLaunchResult) {
            ErrorLogger.logEvent(131002)
            TransactionController.cellHandler(controller)(TerminateStream(TerminateReason.CANCELLED))
            return
        }
        // Any result other than cancel or proceed does nothing.
        if (expiredFuture is ProceedLaunchResult) {
            ErrorLogger.logEvent(131001)
            TransactionController.releaseSession(controller)
        }
    }

    override fun invoke() {
        awaitResult()
    }
}
