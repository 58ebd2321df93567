/*
 * Adapts a PinPadLaunchRequestListener to ProviderSource. Each getMarker call asks the listener
 * again and converts its answer with toMarker, so nothing is cached between calls.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener

class ListenerProvider(
    private val listener: PinPadLaunchRequestListener
) : ProviderSource {

    override fun getMarker(): AbstractMarker =
        dispatchRequest(arrayOf<Any?>(this), 384387718, -384387718, System.identityHashCode(this)) as AbstractMarker

    companion object {
        @JvmStatic
        fun dispatchRequest(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as ListenerProvider).let {
                val res = it.listener.onPinPadLaunchRequest()
                toMarker(res)
            }
    }
}
