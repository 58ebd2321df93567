/*
 * Callback that stamps a launch request with the context's pin pad type, then confirms it.
 */
package com.nordarex.tsdk.crypto

internal class DragForwarder(private val context: LaunchContext) : (LaunchRequest) -> Unit {
    override fun invoke(request: LaunchRequest) {
        request.applyPinPadType(context.pinPadType())
        request.confirm()
    }
}
