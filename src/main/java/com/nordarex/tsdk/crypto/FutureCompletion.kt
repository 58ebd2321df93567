/*
 * Completes the held CompletableFuture with the marker passed in; once the future is done, later
 * calls leave its value unchanged.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.CompletableFuture

internal class FutureCompletion(
    private val future: CompletableFuture<AbstractMarker>,
) : (AbstractMarker) -> Unit {
    override fun invoke(marker: AbstractMarker) { future.complete(marker) }
}
