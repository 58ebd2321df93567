/*
 * Converts between the public pin-pad launch callback types and this package's internal ones.
 * toMarker maps a HandlePinPadLaunchRequestResult to a marker object, and toProvider wraps a
 * PinPadLaunchRequestListener in a ListenerProvider. Both go through dispatchLaunch, which chooses
 * its branch from the sum of two selector integers.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.CancelPinPadLaunchRequest
import com.nordarex.tsdk.api.callbacks.HandlePinPadLaunchRequestResult
import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener
import com.nordarex.tsdk.api.callbacks.ProceedPinPadLaunchRequest

/**
 * The selectors sum to 424206930 + (-424206929) = 1, so dispatchLaunch takes the handleResult
 * branch.
 */
fun toMarker(result: HandlePinPadLaunchRequestResult): AbstractMarker =
    dispatchLaunch(arrayOf<Any?>(result), 424206930, -424206929, System.currentTimeMillis().toInt()) as AbstractMarker

/**
 * The selectors sum to 0, so the else branch builds a ListenerProvider.
 */
fun toProvider(listener: PinPadLaunchRequestListener): ProviderSource =
    dispatchLaunch(arrayOf<Any?>(listener), -1434274321, 1434274321, System.currentTimeMillis().toInt()) as ProviderSource

// A selector sum of 1 maps a launch result, any other sum wraps a listener
private fun dispatchLaunch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any = when (first + second) {
    1 -> handleResult(args)
    else -> createSource(args)
}

private fun createSource(args: Array<Any?>): ProviderSource {
    val listener = args[0] as PinPadLaunchRequestListener
    return ListenerProvider(listener)
}

private fun handleResult(args: Array<Any?>): AbstractMarker {
    val result = args[0] as HandlePinPadLaunchRequestResult
    // This when has no else branch, so it compiles only if these two results are every case the
    // type allows.
    return when (result) {
        ProceedPinPadLaunchRequest -> ProceedLaunchResult
        CancelPinPadLaunchRequest -> CancelLaunchResult
    }
}
