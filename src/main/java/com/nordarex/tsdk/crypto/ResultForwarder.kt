/*
 * Callback that stamps a launch request with the context's pin pad type but leaves it unconfirmed.
 */
package com.nordarex.tsdk.crypto

internal class ResultForwarder(private val context: LaunchContext) : (LaunchRequest) -> Unit {
    override operator fun invoke(request: LaunchRequest) {
        request.applyPinPadType(context.pinPadType())
    }
}
